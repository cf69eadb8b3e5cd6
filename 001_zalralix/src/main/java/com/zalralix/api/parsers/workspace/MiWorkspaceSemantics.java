package com.zalralix.api.parsers.workspace;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.MiList;

import jaxb.mwsl.structure.XWorkspaceBase;
import jaxb.mwsl.structure.XeComponentType;

/**
 * What {@link McWorkspaceParser} builds from a workspace (MWSL): the semantics creates the root (R), clumps (C), branches
 * (B), panes (P) and connections (N) and puts them together.
 */
public interface MiWorkspaceSemantics<R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase> {

	MiOpt<R> createWorkspaceRoot(MiOpt<P> rootComponent, MiRootAttributes rootAttributes);

	void initiateMainWorkspace(MiOpt<R> workspaceRoot);

	void initiateSubWorkspace(MiOpt<R> workspaceRoot);

	MiOpt<P> getWorkspaceRootComponent(MiOpt<R> workspaceRoot);

	void addClumpToWorkspaceRoot(MiOpt<R> workspaceRoot, MiOpt<C> clump);

	MiOpt<C> getBaseClump(MiOpt<R> workspaceRoot);

	MiOpt<C> createBaseClump(MiClumpAttributes clumpAttributes);

	MiOpt<C> createAssistantClump(MiClumpAttributes clumpAttributes);

	MiOpt<C> createExpansionClump(MiClumpAttributes clumpAttributes);

	/** None when the pane is none (statically hidden). */
	MiOpt<B> createBranch(MiOpt<P> component, MiOpt<N> connection, boolean createDetachedClump);

	void setBranchProperties(MiOpt<B> branch, boolean hasEnlargedAssistants, boolean hasVerticalAssistants);

	void addClumpToBranch(MiOpt<B> branch, MiOpt<C> clump);

	void addBranchListToClump(MiOpt<C> clump, MiList<MiOpt<B>> branchList);

	MiList<MiOpt<B>> getBranchListFromClump(MiOpt<C> clump);

	MiOpt<N> createWithBinding(MiOpt<P> outerComponent);

	MiOpt<N> createForeignKeyBinding(MiOpt<P> outerComponent, MiKey name, MiKey foreignKeyName);

	MiOpt<N> createRestriction(MiOpt<P> outerComponent, MiKey name, MiKey foreignKeyName, MiKey reversedForeignKeyName);

	MiOpt<N> createMountConnection(MiOpt<P> outerComponent);

	MiOpt<N> createTransparentConnection(MiOpt<P> outerComponent);

	MiOpt<P> createRootComponent(MiOpt<P> parentComponent, MiComponentAttributes<P> attributes);

	MiOpt<P> createFilterComponent(MiOpt<P> parentComponent, MiOpt<N> connection, MiComponentAttributes<P> attributes);

	MiOpt<P> createCardComponent(MiOpt<P> parentComponent, MiOpt<N> connection, MiComponentAttributes<P> attributes);

	MiOpt<P> createTableComponent(MiOpt<P> parentComponent, MiOpt<N> connection, MiComponentAttributes<P> attributes);

	MiOpt<P> createHiddenComponent(MiOpt<P> parentComponent, MiOpt<N> connection, MiComponentAttributes<P> attributes);

	MiOpt<P> createSectionComponent(MiOpt<P> parentComponent, MiOpt<N> connection, MiComponentAttributes<P> attributes);

	/** An included workspace is about to be built in place of a pane. */
	void createWorkspaceReference(MiOpt<P> parentComponent, MiOpt<N> connection, MiKey workspaceName, MiText workspaceTitle);

	/** Another workspace of the same specification, for includes. */
	MiOpt<XWorkspaceBase> getSubWorkspace(MiKey name);

	MiPreferences getPreferences();

	/** When defined, it hides panes in place of their own hide expressions. */
	MiOpt<MiExpression<McBooleanDataValue>> getFixedHideSetting();

	interface MiPreferences {
		boolean getFilterExpresionsDirectionVertical();

		boolean getAssistantsMinimized();
	}

	interface MiRootAttributes {
		MiKey getName();

		/** The name the workspace is referred to with (the include's workspace name for a sub workspace). */
		MiKey getRefName();

		boolean isTopRoot();

		MiEvaluationContext getEvaluationContext();
	}

	interface MiClumpAttributes {
		MiKey getName();

		/** The size name (tiny ... vast); undefined for the standard size. */
		MiKey getAbstractSize();

		boolean hasButtonTabs();

		boolean isMinimized();

		MiExpression<McBooleanDataValue> getDefaultHideExpression();
	}

	interface MiComponentAttributes<P> {
		XeComponentType getType();

		MiKey getName();

		MiKey getGivenName();

		MiKey getNickName();

		MiWorkspacePaneName getWorkspacePaneName();

		MiText getTitle();

		MiContainerPaneName getContainerPaneName();

		MiPluginId getPluginId();

		MiLayoutName getLayoutName();

		MiLayoutView getLayoutView();

		MiIdentifier getPaneContainerDesignator();

		MiExpression<McBooleanDataValue> getHiddenExpression();

		/** Hidden whatever the data ("true"). */
		boolean isStaticallyHidden();

		MiOpt<Boolean> isManualSearch();

		boolean isCompactable();

		/** A filter or search pane. */
		boolean isFilterType();

		boolean hasRootFilterPath();

		/** A pane of the workspace's base clump. */
		boolean isTopComponent();

		MiOpt<P> getParentComponent();

		MiWorkspacePath getWorkspacePath();

		MiEvaluationContext getEvaluationContext();

		/** Unique within the workspace (assigned when the pane is created). */
		MiKey getContextId(MiComponentBase component);

		/** Same type and container pane, and, as asked, the same pane name and container designator. */
		boolean isLike(MiComponentAttributes<?> other, boolean workspacePaneNameMatters, boolean paneContainerDesignatorMatters);
	}
}
