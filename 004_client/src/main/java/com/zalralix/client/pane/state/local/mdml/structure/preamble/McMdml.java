/*
 * Forms the root of the MDML syntax tree, with at most one layout child built from the parsed
 * document. Three lookups resolve a requested filter, table or upper view by name among the node's
 * descendants. If no name is requested, the lookup falls back to an empty view, and if the name
 * matches nothing, it throws. Static helpers work on the raw parsed XML instead of the built tree.
 * They walk it with visitors to harvest a view title, with the pane title as a fallback, and to
 * detect login rules. Each visitor keeps mutable state for a single traversal, so each call makes
 * fresh instances.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.local.McReportType;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

import jaxb.mdml.structure.XAction;
import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XFilter;
import jaxb.mdml.structure.XFilterPane;
import jaxb.mdml.structure.XForm;
import jaxb.mdml.structure.XLayout;
import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XLowerPane;
import jaxb.mdml.structure.XMDML;
import jaxb.mdml.structure.XReportAction;
import jaxb.mdml.structure.XReportView;
import jaxb.mdml.structure.XTable;
import jaxb.mdml.structure.XUpperPane;
import jaxb.mdml.structure.XView;
import jaxb.mdml.structure.XVisitorImpl;

public final class McMdml extends McAbstractSyntaxNode.McBranch<MiLayout> implements MiMdml {

	public McMdml(final XMDML xMdml, final MiLayoutContext layoutContext) {
		super(McKey.undefined());
		final XLayout xLayout = xMdml.getLayout();
		if(xLayout != null) {
			final McLayout layout = new McLayout(xLayout, layoutContext);
			this.addSyntaxChild(layout);
		}
	}

	@Override
	public MiView getFilterView(final MiLayoutView layoutView) {
		// The pane is resolved before the empty-view check because the empty view carries this
		// pane pointer too.
		final MiOpt<MiPane.MiFilter> panePtr = getDescendant(MiPane.MiFilter.class, McKey.undefined());
		if(layoutView.isEmptyView()){
			return new McView.McEmpty(panePtr);
		}
		final MiKey viewName = layoutView.getViewName();
		// A view is searched only when a filter pane exists; without one, a requested name fails
		// below and no name yields an empty view.
		if(panePtr.isDefined()) {
			final MiOpt<MiView.MiFilter> viewPtr = getDescendant(MiView.MiFilter.class, viewName);
			if(viewPtr.isDefined()) {
				return viewPtr.get();
			}
		}
		// An undefined name falls through to an empty view, while a defined name that matched no
		// view is an error.
		if(viewName.isDefined()) {
			throw McError.create("A layout for filter named '" + viewName.asString() + "' is not defined.");
		}
		return new McView.McEmpty(panePtr);
	}

	@Override
	public MiView getTableView(final MiLayoutView layoutView) {
		final MiOpt<MiPane.MiLower> panePtr = getDescendant(MiPane.MiLower.class, McKey.undefined());
		if(layoutView.isEmptyView()){
			return new McView.McEmpty(panePtr);
		}
		final MiKey viewName = layoutView.getViewName();
		// Resolves the same way as the filter lookup, with the lower pane and table view types in
		// their place.
		if(panePtr.isDefined()) {
			final MiOpt<MiView.MiTable> viewPtr = getDescendant(MiView.MiTable.class, viewName);
			if(viewPtr.isDefined()) {
				return viewPtr.get();
			}
		}
		if(viewName.isDefined()) {
			throw McError.create("A layout for table named '" + viewName.asString() + "' is not defined.");
		}
		return new McView.McEmpty(panePtr);
	}

	@Override
	public MiView getUpperView(final MiLayoutView layoutView) {
		final MiOpt<MiPane.MiUpper> panePtr = getDescendant(MiPane.MiUpper.class, McKey.undefined());
		if(layoutView.isEmptyView()){
			return new McView.McEmpty(panePtr);
		}
		final MiKey viewName = layoutView.getViewName();
		if(panePtr.isDefined()) {
			// Form views are tried first, then browser views, then report views, so if views of
			// two kinds share the requested name, the earlier kind wins.
			final MiOpt<MiView.MiForm> formViewPtr = getDescendant(MiView.MiForm.class, viewName);
			if(formViewPtr.isDefined()) {
				return formViewPtr.get();
			}
			final MiOpt<MiView.MiBrowser> browserViewPtr = getDescendant(MiView.MiBrowser.class, viewName);
			if(browserViewPtr.isDefined()) {
				return browserViewPtr.get();
			}
			final MiOpt<MiView.MiReport> reportViewPtr = getDescendant(MiView.MiReport.class, viewName);
			if(reportViewPtr.isDefined()) {
				return reportViewPtr.get();
			}
		}
		if(viewName.isDefined()) {
			throw McError.create("A layout for form, browser or report named '" + viewName.asString() + "' is not defined.");
		}
		return new McView.McEmpty(panePtr);
	}

	/**
	 * Gives the matching view's title priority over the title of the pane of the requested kind;
	 * returns empty text when no dialog layout is given or it has no layout element.
	 */
	public static MiText getViewTitle(final MiOpt<MiDialogLayout> layout, final MiKey layoutViewName, final McMdmlLayoutBuilder.MeMdmlPaneKind paneType) {
		if(layout.isDefined()) {
			final XMDML xMDML = layout.get().getXmdml();
			final XLayout xLayout = xMDML.getLayout();
			if(xLayout != null) {
				final McPaneTitleHarvester paneTitleHarvester = new McPaneTitleHarvester(paneType);
				// Two full traversals of the same XML, one per harvester, because each collects a
				// different title.
				xLayout.acceptVoid(paneTitleHarvester);
				final McViewTitleHarvester viewTitleHarvester = new McViewTitleHarvester(layoutViewName, paneType);
				xLayout.acceptVoid(viewTitleHarvester);
				return McText.getPrioritized(viewTitleHarvester.getTitle(), paneTitleHarvester.getTitle());
			}
		}
		return McText.empty();
	}

	/**
	 * Records the title of the pane whose kind matches the requested kind; each matching visit
	 * overwrites the field, so if several panes match, the last one visited wins.
	 */
	private static class McPaneTitleHarvester extends XVisitorImpl {

		private final McMdmlLayoutBuilder.MeMdmlPaneKind paneType;
		private String title = null;

		public McPaneTitleHarvester(McMdmlLayoutBuilder.MeMdmlPaneKind paneType) {
			this.paneType = paneType;
		}

		@Override
		public void visitXFilterPane(final XFilterPane xFilterPane) {
			if(paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER) {
				this.handlePane(xFilterPane);
			}
		}

		@Override
		public void visitXUpperPane(final XUpperPane xUpperPane) {
			if(paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
				this.handlePane(xUpperPane);
			}
		}

		@Override
		public void visitXLowerPane(final XLowerPane xLowerPane) {
			if(paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE) {
				this.handlePane(xLowerPane);
			}
		}

		private void handlePane(final XLayoutMember xLayoutMember) {
			this.title = xLayoutMember.getTitle();
		}

		public MiText getTitle() {
			return McText.text(this.title);
		}
	}

	/**
	 * Visits only views whose kind belongs to the requested pane kind: filters for FILTER, forms,
	 * browsers and report views for CARD, and tables for TABLE.
	 */
	private static class McViewTitleHarvester extends XVisitorImpl {
		private final MiKey layoutViewName;
		private final McMdmlLayoutBuilder.MeMdmlPaneKind paneType;
		private String title = null;
		/**
		 * Stays true until a view's title has been taken; it matters only when no view name was
		 * requested.
		 */
		private boolean first = true;

		public McViewTitleHarvester(MiKey layoutViewName, McMdmlLayoutBuilder.MeMdmlPaneKind paneType) {
			this.layoutViewName = layoutViewName;
			this.paneType = paneType;
		}

		@Override
		public void visitXFilter(final XFilter xFilter) {
			if(paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER) {
				handleView(xFilter);
			}
		}

		@Override
		public void visitXBrowser(final XBrowser xBrowser) {
			if (paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
				this.handleView(xBrowser);
			}
		}

		@Override
		public void visitXReportView(final XReportView xReportView) {
			if (paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
				this.handleView(xReportView);
			}
		}

		@Override
		public void visitXForm(final XForm xForm) {
			if (paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
				this.handleView(xForm);
			}
		}

		@Override
		public void visitXTable(final XTable xTable) {
			if(paneType == McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE) {
				this.handleView(xTable);
			}
		}

		private void handleView(final XView xView) {
			final MiKey viewName = McKey.key(xView.getName());
			// An exact name match always takes the title, so with repeated matches the last one
			// wins. With no requested name, only the first view of the right kind is used: for
			// tables A then B, A sets the title and clears first, so B is ignored.
			if(viewName.equalsTS(layoutViewName) || (first && !layoutViewName.isDefined())) {
				this.title = xView.getTitle();
				this.first = false;
			}
		}

		public MiText getTitle() {
			return McText.text(this.title);
		}
	}

	/**
	 * True when the requested view of the requested kind, or an action checked while not inside a
	 * non-matching view, has a non-empty login rule list, or when an analyzer report action is
	 * found there; false when no layout is present.
	 */
	public static boolean hasLoginRule(final MiOpt<MiDialogLayout> layout, final MiKey layoutViewName, final McMdmlLayoutBuilder.MeMdmlPaneKind paneKind) {
		if(layout.isDefined()) {
			final XMDML xMDML = layout.get().getXmdml();
			final XLayout xLayout = xMDML.getLayout();
			if(xLayout != null) {
				McHarvestLoginRules harvestLoginRules = new McHarvestLoginRules(layoutViewName, paneKind);
				xLayout.acceptVoid(harvestLoginRules);
				return harvestLoginRules.foundLoginRule;
			}
		}
		return false;
	}

	private static final class McHarvestLoginRules extends XVisitorImpl {

		private final MiKey layoutViewName;
		private final McMdmlLayoutBuilder.MeMdmlPaneKind paneKind;
		/**
		 * True only between a non-matching view's visit and its end visit; it starts false and is
		 * reset at each view's end, so actions outside every view are checked.
		 */
		private boolean skip = false;
		private boolean foundLoginRule = false;

		private McHarvestLoginRules(final MiKey layoutViewName, final McMdmlLayoutBuilder.MeMdmlPaneKind paneKind) {
			this.layoutViewName = layoutViewName;
			this.paneKind = paneKind;
		}

		/**
		 * Both the name and the pane kind must match: for example, a form that shares the
		 * requested table view's name is still skipped, because its kind is CARD.
		 */
		private boolean skip(final MiKey currentLayoutViewName, final McMdmlLayoutBuilder.MeMdmlPaneKind currentPaneKind) {
			final boolean viewNameMatches = this.layoutViewName.equalsTS(currentLayoutViewName);
			final boolean paneKindMatches = this.paneKind.equals(currentPaneKind);
			return !viewNameMatches || !paneKindMatches;
		}

		@Override
		public void visitXFilter(final XFilter xFilter) {
			this.skip = this.skip(McKey.key(xFilter.getName()), McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER);
			this.handleView(xFilter);
		}

		@Override
		public void endVisitXFilter(final XFilter xFilter) {
			// Clearing on end lets actions that follow this view, outside it, be checked again.
			this.skip = false;
		}

		@Override
		public void visitXBrowser(final XBrowser xBrowser) {
			this.skip = this.skip(McKey.key(xBrowser.getName()), McMdmlLayoutBuilder.MeMdmlPaneKind.CARD);
			this.handleView(xBrowser);
		}

		@Override
		public void endVisitXBrowser(final XBrowser xBrowser) {
			this.skip = false;
		}

		@Override
		public void visitXReportView(final XReportView xReportView) {
			this.skip = this.skip(McKey.key(xReportView.getName()), McMdmlLayoutBuilder.MeMdmlPaneKind.CARD);
			this.handleView(xReportView);
		}

		@Override
		public void endVisitXReportView(final XReportView xReportView) {
			this.skip = false;
		}

		@Override
		public void visitXForm(final XForm xForm) {
			this.skip = this.skip(McKey.key(xForm.getName()), McMdmlLayoutBuilder.MeMdmlPaneKind.CARD);
			this.handleView(xForm);
		}

		@Override
		public void endVisitXForm(final XForm xForm) {
			this.skip = false;
		}

		@Override
		public void visitXTable(final XTable xTable) {
			this.skip = this.skip(McKey.key(xTable.getName()), McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE);
			this.handleView(xTable);
		}

		@Override
		public void endVisitXTable(final XTable xTable) {
			this.skip = false;
		}

		private void handleView(final XView xView) {
			if(!this.skip) {
				// Accumulated with OR, so once a rule is found, later views cannot clear the
				// result.
				this.foundLoginRule = (this.foundLoginRule || (xView.getLoginRules() != null && !xView.getLoginRules().isEmpty()));
			}
		}

		@Override
		public void visitXAction(final XAction xAction) {
			if(!this.skip) {
				this.foundLoginRule = (this.foundLoginRule || (xAction.getLoginRules() != null && !xAction.getLoginRules().isEmpty()));
			}
		}

		@Override
		public void visitXReportAction(final XReportAction xReportAction) {
			if(!this.skip) {
				// The engine attribute is turned into a key and mapped to a report engine; only
				// the ANALYZER engine counts.
				final MiKey engineType = McKey.key(xReportAction.getEngine());
				final McReportType.MeEngine engine = McReportType.create(engineType);
				// Analyzer reports count as requiring a login rule
				this.foundLoginRule = (this.foundLoginRule || McReportType.MeEngine.ANALYZER.equals(engine));
			}
		}

	}
}
