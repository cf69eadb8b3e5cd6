/*
 * Holds the attributes of one workspace pane. They are created through McBuilder from a pane name,
 * container pane name, plugin id and component type, with the rest defaulted. Every field is final
 * except the context id. McAbstractContextIdWorkspaceSemantics assigns that id after building so
 * that panes sharing a name get distinct ids; until then getContextId answers with the pane name.
 * isLike compares two panes by type and container and, on request, also by name and designator.
 */
package com.zalralix.api.parsers.workspace;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.McWorkspacePath;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.MiPluginId;

import java.util.ArrayList;

import jaxb.mwsl.structure.XeComponentType;

public final class McComponentAttributes<P> implements MiWorkspaceSemantics.MiComponentAttributes<P> {

	private final XeComponentType type;
	private final MiWorkspacePaneName workspacePaneName;
	private final MiKey nickName;
	private final MiText title;
	private final MiContainerPaneName containerPaneName;
	private final MiPluginId pluginId;
	private final MiLayoutName layoutName;
	private final MiLayoutView layoutView;
	private final MiIdentifier paneContainerDesignator;
	private final MiExpression<McBooleanDataValue> hiddenExpression;
	private final boolean staticallyHidden;
	private final MiOpt<Boolean> manualSearch;
	private final boolean compactable;
	private final boolean rootFilterPath;
	private final boolean topComponent;
	private final MiOpt<P> parentComponent;
	private final MiWorkspacePath workspacePath;
	private final MiEvaluationContext evaluationContext;
	/**
	 * Stays none until assignContextId runs.
	 */
	private MiOpt<MiKey> contextId = McOpt.none();

	private McComponentAttributes(final McBuilder<P> builder) {
		this.type = builder.type;
		this.workspacePaneName = builder.workspacePaneName;
		// With no nickname set, the given name of the workspace pane name is used, which may
		// differ from its name.
		this.nickName = builder.nickName == null ? builder.workspacePaneName.getGivenName() : builder.nickName;
		this.title = builder.title;
		this.containerPaneName = builder.containerPaneName;
		this.pluginId = builder.pluginId;
		this.layoutName = builder.layoutName;
		this.layoutView = builder.layoutView;
		this.paneContainerDesignator = builder.paneContainerDesignator;
		this.hiddenExpression = builder.hiddenExpression;
		this.staticallyHidden = builder.staticallyHidden;
		this.manualSearch = builder.manualSearch;
		this.compactable = builder.compactable;
		this.rootFilterPath = builder.rootFilterPath;
		this.topComponent = builder.topComponent;
		this.parentComponent = builder.parentComponent;
		this.workspacePath = builder.workspacePath;
		this.evaluationContext = builder.evaluationContext;
	}

	/** Set once, by the semantics that creates the pane. */
	void assignContextId(final MiKey id) {
		this.contextId = McOpt.opt(id);
	}

	@Override
	public MiKey getContextId(final MiComponentBase component) {
		// An assigned id wins; otherwise the pane name is returned, so a pane built outside that
		// semantics gets its plain name.
		return this.contextId.getElse(this.workspacePaneName.getName());
	}

	@Override
	public XeComponentType getType() {
		return this.type;
	}

	@Override
	public MiKey getName() {
		// Name and given name both come from workspacePaneName, which keeps the two apart.
		return this.workspacePaneName.getName();
	}

	@Override
	public MiKey getGivenName() {
		return this.workspacePaneName.getGivenName();
	}

	@Override
	public MiKey getNickName() {
		return this.nickName;
	}

	@Override
	public MiWorkspacePaneName getWorkspacePaneName() {
		return this.workspacePaneName;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return this.containerPaneName;
	}

	@Override
	public MiPluginId getPluginId() {
		return this.pluginId;
	}

	@Override
	public MiLayoutName getLayoutName() {
		return this.layoutName;
	}

	@Override
	public MiLayoutView getLayoutView() {
		return this.layoutView;
	}

	@Override
	public MiIdentifier getPaneContainerDesignator() {
		return this.paneContainerDesignator;
	}

	@Override
	public MiExpression<McBooleanDataValue> getHiddenExpression() {
		return this.hiddenExpression;
	}

	@Override
	public boolean isStaticallyHidden() {
		return this.staticallyHidden;
	}

	@Override
	public MiOpt<Boolean> isManualSearch() {
		return this.manualSearch;
	}

	@Override
	public boolean isCompactable() {
		return this.compactable;
	}

	@Override
	public boolean isFilterType() {
		// Both FILTER and SEARCH types count as filters.
		return this.type == XeComponentType.FILTER || this.type == XeComponentType.SEARCH;
	}

	@Override
	public boolean hasRootFilterPath() {
		return this.rootFilterPath;
	}

	@Override
	public boolean isTopComponent() {
		return this.topComponent;
	}

	@Override
	public MiOpt<P> getParentComponent() {
		return this.parentComponent;
	}

	@Override
	public MiWorkspacePath getWorkspacePath() {
		return this.workspacePath;
	}

	@Override
	public MiEvaluationContext getEvaluationContext() {
		return this.evaluationContext;
	}

	@Override
	public boolean isLike(final MiWorkspaceSemantics.MiComponentAttributes<?> other, final boolean workspacePaneNameMatters,
			final boolean paneContainerDesignatorMatters) {
		// Type and container pane name must always match. For example, two SEARCH panes named A
		// and B in the same container are alike when workspacePaneNameMatters is false and not
		// alike when it is true.
		if(this.type != other.getType() || !this.containerPaneName.equalsTS(other.getContainerPaneName())) {
			return false;
		}
		if(workspacePaneNameMatters && !getName().equalsTS(other.getName())) {
			return false;
		}
		// With the flag off the designator is ignored; with it on, the two designators must be
		// equal.
		return !paneContainerDesignatorMatters || this.paneContainerDesignator.equalsTS(other.getPaneContainerDesignator());
	}

	@Override
	public String toString() {
		// Prints the type, the pane name, then the container in parentheses.
		return this.type + " " + this.workspacePaneName + " (" + this.containerPaneName + ")";
	}

	/** Defaults: no layout, view, title or designator; shown; search as the pane says; not compactable; root filter path. */
	public static final class McBuilder<P> {
		/**
		 * The four final fields are the required inputs of create; the rest are optional, with the
		 * defaults below.
		 */
		private final MiWorkspacePaneName workspacePaneName;
		private final MiContainerPaneName containerPaneName;
		private final MiPluginId pluginId;
		private final XeComponentType type;
		/**
		 * Left null unless nickName is called; the attributes constructor then falls back to the
		 * given name.
		 */
		private MiKey nickName;
		private MiText title = McText.undefined();
		private MiLayoutName layoutName = McLayoutName.undefined();
		private MiLayoutView layoutView = McLayoutView.undefined();
		private MiIdentifier paneContainerDesignator = McIdentifier.undefined();
		private MiExpression<McBooleanDataValue> hiddenExpression = McExpressionUtil.FALSE;
		private boolean staticallyHidden;
		private MiOpt<Boolean> manualSearch = McOpt.none();
		private boolean compactable;
		/**
		 * The root filter path is on unless switched off.
		 */
		private boolean rootFilterPath = true;
		private boolean topComponent;
		private MiOpt<P> parentComponent = McOpt.none();
		/**
		 * A fresh empty path for each builder, so separate builders do not share their default
		 * path.
		 */
		private MiWorkspacePath workspacePath = new McWorkspacePath(new ArrayList<>());
		/**
		 * The outermost evaluation context is the default.
		 */
		private MiEvaluationContext evaluationContext = McEvaluationContext.outermostContext();

		private McBuilder(final MiWorkspacePaneName workspacePaneName, final MiContainerPaneName containerPaneName, final MiPluginId pluginId,
				final XeComponentType type) {
			this.workspacePaneName = workspacePaneName;
			this.containerPaneName = containerPaneName;
			this.pluginId = pluginId;
			this.type = type;
		}

		/**
		 * Entry point, since the constructor is private.
		 */
		public static <P> McBuilder<P> create(final MiWorkspacePaneName workspacePaneName, final MiContainerPaneName containerPaneName,
				final MiPluginId pluginId, final XeComponentType type) {
			return new McBuilder<>(workspacePaneName, containerPaneName, pluginId, type);
		}

		public McBuilder<P> nickName(final MiKey name) {
			this.nickName = name;
			return this;
		}

		public McBuilder<P> title(final MiText text) {
			this.title = text;
			return this;
		}

		public McBuilder<P> layoutName(final MiLayoutName name) {
			this.layoutName = name;
			return this;
		}

		public McBuilder<P> layoutView(final MiLayoutView view) {
			this.layoutView = view;
			return this;
		}

		public McBuilder<P> paneContainerDesignator(final MiIdentifier designator) {
			this.paneContainerDesignator = designator;
			return this;
		}

		public McBuilder<P> hiddenExpression(final MiExpression<McBooleanDataValue> expression) {
			this.hiddenExpression = expression;
			return this;
		}

		public McBuilder<P> staticallyHidden(final boolean hidden) {
			this.staticallyHidden = hidden;
			return this;
		}

		public McBuilder<P> isManualSearch(final MiOpt<Boolean> manual) {
			this.manualSearch = manual;
			return this;
		}

		public McBuilder<P> compactable(final boolean isCompactable) {
			this.compactable = isCompactable;
			return this;
		}

		public McBuilder<P> hasRootFilterPath(final boolean hasPath) {
			this.rootFilterPath = hasPath;
			return this;
		}

		public McBuilder<P> topComponent(final boolean top) {
			this.topComponent = top;
			return this;
		}

		public McBuilder<P> parentComponent(final MiOpt<P> parent) {
			this.parentComponent = parent;
			return this;
		}

		public McBuilder<P> workspacePath(final MiWorkspacePath path) {
			this.workspacePath = path;
			return this;
		}

		/**
		 * Each call builds a new instance from the builder's current values, and the context id
		 * starts unassigned every time.
		 */
		public MiWorkspaceSemantics.MiComponentAttributes<P> build() {
			return new McComponentAttributes<>(this);
		}
	}
}
