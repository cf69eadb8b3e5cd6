/*
 * Builds the syntax-tree node for one pane of an MDML layout from its JAXB-bound element. The
 * constructor binds the pane's macros. When the pane has a define block, it also opens a nested
 * style scope, reads the block's functions, styles and triggers, and then reads the same from
 * every included layout fragment. Functions become syntax children of the pane, style definitions
 * join its scope and triggers go to the pane state. The three nested subclasses then add view
 * children between a push and a pop of group state on the layout context, and the lookups by key
 * search the pane's descendants.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.macros.MiIncludedLayoutResolver;
import com.zalralix.client.pane.state.local.mdml.function.McFunctionParseUtil;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.McTriggerVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiPaneTrigger;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.McWizardLayout;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleScope;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleScope;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XFilter;
import jaxb.mdml.structure.XFilterPane;
import jaxb.mdml.structure.XForm;
import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XFunction;
import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XLowerPane;
import jaxb.mdml.structure.XReportView;
import jaxb.mdml.structure.XStyleDefinition;
import jaxb.mdml.structure.XTable;
import jaxb.mdml.structure.XTrigger;
import jaxb.mdml.structure.XUpperPane;
import jaxb.mdml.structure.XView;
import jaxb.mdml.structure.XWizard;

/**
 * Base for upper, lower and filter panes; functions, wizards and views are added to it as syntax
 * children, and getWizard, getFunction and getStyle find them again by key.
 */
public abstract class McPane extends McAbstractSyntaxNode.McBranch<MiPane.MiPaneDescendant> implements MiPane {

	/**
	 * Built once from the pane's title and handed to every view child the subclasses create.
	 */
	private final MiTitleExpression titleExpression;
	/**
	 * Style node of the pane itself, created from its style attribute and element inside
	 * styleScope once every definition has been read.
	 */
	private final McMdmlStyleNode myStyleNode;
	/**
	 * Either a new scope nested in the parent's, when the pane has a define block, or the parent's
	 * own scope reused as is; style definitions are only added in the first case, so from here
	 * they never reach the parent's scope.
	 */
	private final MiMdmlStyleScope styleScope;

	public McPane(XLayoutMember xPane, MiLayoutContext layoutContext, McMdmlStyleNode parentStyleNode) {
		// Panes carry no key of their own.
		super(McKey.undefined());
		// Bound first, so the new style scope and handleIncludedLayouts see an environment that
		// already reflects this pane's define block; the call is made even when the block is null.
		layoutContext.bindMacrosToEnvironment(xPane.getDefine());
		if (xPane.getDefine() != null) {
			// Assigned before readDefinitions because handleStyleDefinition reads this field; if
			// the assignment came later, definitions would be created against a null scope.
			styleScope = new McMdmlStyleScope(parentStyleNode.getStyleScope(), layoutContext.getMacroEnvironment());
			XDefine xDefine = xPane.getDefine();
			readDefinitions(layoutContext, xDefine);
			// Included layouts are handled after the pane's own definitions, so their functions
			// follow the pane's among the children.
			handleIncludedLayouts(layoutContext);
		} else {
			styleScope = parentStyleNode.getStyleScope();
		}
		// Created last so that the scope already holds every style definition of this pane and of
		// its included fragments.
		this.myStyleNode = McMdmlStyleNode.createWithScope(xPane.getStyle(), xPane.getStyleElement(), parentStyleNode, styleScope);
		this.titleExpression = new McTitleExpression(xPane.getTitle());
	}

	/**
	 * For each layout name that the macro environment lists for inclusion, this resolves the
	 * fragment through the pane state's resolver, reads its definitions into this pane and
	 * registers it in the environment under the name's key. An unresolved name ends construction
	 * with an McError that names the layout.
	 */
	private void handleIncludedLayouts(MiLayoutContext layoutContext) {
		MiSet<MiLayoutName> includeLayoutNames = layoutContext.getMacroEnvironment().getIncludeLayoutNames();
		MiIncludedLayoutResolver includeResolver = layoutContext.getPaneState().getIncludedLayoutResolver();
		for (MiLayoutName layoutName : includeLayoutNames) {
			MiOpt<XFragment> includedLayoutPtr = includeResolver.findIncludedLayout(layoutName);
			if (!includedLayoutPtr.isDefined()) {
				String errorMessage = new StringBuilder("Could not resolve inclusion of layout named ").append(layoutName).toString();
				throw McError.create(errorMessage);
			}
			XFragment fragment = includedLayoutPtr.get();
			handleIncludedLayout(layoutContext, fragment);
			layoutContext.getMacroEnvironment().addFragment(layoutName.asKey(), fragment);
		}
	}

	/**
	 * The fragment's definitions land in this pane, not in a node of their own: its functions
	 * become this pane's children and its styles join this pane's scope. Here the definitions are
	 * read before the fragment's macros are bound, the reverse of the pane's own order; a fragment
	 * without a define block adds nothing.
	 */
	private void handleIncludedLayout(MiLayoutContext layoutContext, XFragment fragment) {
		XDefine define = fragment.getDefine();
		if (define != null) {
			readDefinitions(layoutContext, define);
			layoutContext.bindMacrosToEnvironment(define);
		}
	}

	/**
	 * Dispatches each definition by type; an entry that is not a function, style definition or
	 * trigger is skipped without notice.
	 */
	private void readDefinitions(MiLayoutContext layoutContext, XDefine xDefine) {
		for (Object xDefinition: xDefine.getDefinitions()) {
			if (xDefinition instanceof XFunction) {
				XFunction xFunction = (XFunction)xDefinition;
				handleFunction(xFunction);
			} else if (xDefinition instanceof XStyleDefinition) {
				XStyleDefinition xStyleDefinition = (XStyleDefinition)xDefinition;
				handleStyleDefinition(xStyleDefinition);
			} else if (xDefinition instanceof XTrigger) {
				XTrigger xTrigger = (XTrigger)xDefinition;
				handleTrigger(layoutContext, xTrigger);
			}
		}
	}

	/**
	 * The parsed function becomes a syntax child, which is where getFunction later looks for it by
	 * key.
	 */
	private void handleFunction(XFunction xFunction) {
		MiMdmlFunction function = McFunctionParseUtil.readFunction(xFunction);
		addSyntaxChild(function);
	}

	/**
	 * Created against and added to this pane's own scope; readDefinitions only runs when the pane
	 * has a define block, so this scope is never the parent's.
	 */
	private void handleStyleDefinition(XStyleDefinition xStyleDefinition) {
		MiMdmlStyleNode styleDef = McMdmlStyleNode.createDefinition(xStyleDefinition, this.styleScope);
		styleScope.add(styleDef);

	}

	/**
	 * If parsing yields no syntax tree the trigger is dropped; otherwise it is converted and
	 * stored in the pane state, not in this node.
	 */
	private void handleTrigger(MiLayoutContext layoutContext, XTrigger xTrigger) {
		final MiOpt<MiTrigger> trigger = McMdmlParser.INSTANCE.generateSyntaxTree(xTrigger);
		if (trigger.isDefined()) {
			MiPaneTrigger paneTrigger = McTriggerVisitor.createTrigger(trigger.get());
			layoutContext.getPaneState().addPaneTrigger(paneTrigger);
		}
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.titleExpression;
	}

	protected McMdmlStyleNode getMyStyleNode() {
		return this.myStyleNode;
	}

	@Override
	public MiOpt<MiWizardLayout> getWizard(MiKey name) {
		// Among the panes here, only McUpperPane adds wizard children directly.
		return getDescendant(MiWizardLayout.class, name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends McDataValue> MiOpt<MiMdmlFunction<T>> getFunction(MiKey name) {
		MiOpt<MiMdmlFunction> descendant = getDescendant(MiMdmlFunction.class, name);
		if (descendant.isDefined()) {
			MiMdmlFunction<T> function = descendant.get();
			return McOpt.opt(function);
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiMdmlStyleNode> getStyle(MiKey name) {
		// Searches the node's descendants, not styleScope, for a style node with this key.
		return getDescendant(MiMdmlStyleNode.class, name);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("McPane [");
		// The title is printed only when it is defined.
		if (this.titleExpression.isDefined()) {
			builder.append("titleExpression=").append(this.titleExpression).append(", ");
		}
		if (this.styleScope != null) {
			builder.append("styleScope=").append(this.styleScope).append(", ");
		}
		if (this.myStyleNode != null) {
			builder.append("myStyleNode=").append(this.myStyleNode);
		}
		builder.append("]");
		return builder.toString();
	}

	// PANE IMPLS

	public final static class McUpperPane extends McPane implements MiPane.MiUpper {
		/**
		 * View children are built only when the context's layout view is not empty and the pane
		 * lists at least one view; wizards are added afterwards in either case, so they follow the
		 * views among the children.
		 */
		public McUpperPane(XUpperPane xPane, MiLayoutContext<?> layoutContext, McMdmlStyleNode parentStyleNode, MiKey layoutSource) {
			super(xPane, layoutContext, parentStyleNode);
			if (!layoutContext.getLayoutView().isEmptyView() && !xPane.getSinglePaneLayoutG().isEmpty()) {
				addViewChild(xPane, layoutContext, layoutSource);
			}
			for (XWizard xWizard: xPane.getWizard()) {
				addSyntaxChild(new McWizardLayout(xWizard, layoutContext));
			}
		}

		/**
		 * Upper panes accept forms, browsers and reports. With a view name, every listed view
		 * whose name satisfies isLike and whose type is one of these becomes a child, so two
		 * matches give two children in list order, and a matching view of another type is skipped.
		 * Without a name, only the first listed view is used, and nothing is added if it is of
		 * another type.
		 */
		private void addViewChild(XUpperPane xPane, MiLayoutContext<?> layoutContext, MiKey layoutSource) {
			MiOpt<String> open = opt(xPane.getOpen());
			MiOpt<Boolean> frame = opt(xPane.isFrame());
			// Upper panes push no metadata, sortable or filterable expression.
			MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = none();
			MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = none();
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = none();
			// Pushed before the view children are built and popped at the end, so the views are
			// constructed while this pane's open and frame values sit on the context.
			layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
			if (layoutContext.getLayoutView().getViewName().isDefined()) {
				for (XView xView: xPane.getSinglePaneLayoutG()) {
					if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XForm) {
						MiView.MiForm form = new McView.McForm(this, (XForm)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(form);
					} else if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XBrowser) {
						XBrowser xBrowser = (XBrowser)xView;
						MiView.MiBrowser browser = new McView.McBrowser(this, xBrowser, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(browser);
					} else if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XReportView) {
						XReportView xReport = (XReportView)xView;
						MiView.MiReport report = new McView.McReport(this, xReport, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(report);
					}
				}
			} else {
				// Index 0 exists because the constructor only calls this method on a non-empty
				// list; with views [browser B, form F] and no view name, only B is built.
				XView xView = xPane.getSinglePaneLayoutG().get(0);
				if (xView instanceof XForm) {
					MiView.MiForm form = new McView.McForm(this, (XForm)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(form);
				} else if (xView instanceof XBrowser) {
					MiView.MiBrowser browser = new McView.McBrowser(this, (XBrowser)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(browser);
				} else if (xView instanceof XReportView) {
					MiView.MiReport report = new McView.McReport(this, (XReportView)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(report);
				}
			}
			layoutContext.popGroupState();
		}
	}

	public final static class McLowerPane extends McPane implements MiPane.MiLower {
		/**
		 * Uses the same gate as the upper pane, over the multi-pane list; lower panes add no
		 * wizards.
		 */
		public McLowerPane(XLowerPane xPane, MiLayoutContext<?> layoutContext, McMdmlStyleNode parentStyleNode, MiKey layoutSource) {
			super(xPane, layoutContext, parentStyleNode);
			if (!layoutContext.getLayoutView().isEmptyView() && !xPane.getMultiPaneLayoutG().isEmpty()) {
				addViewChild(xPane, layoutContext, layoutSource);
			}
		}

		/**
		 * Works like the upper pane's version but also accepts tables, giving four view types; for
		 * example, a view name matching both a form and a table in the list adds both, in list
		 * order.
		 */
		private void addViewChild(XLowerPane xPane, MiLayoutContext<?> layoutContext, MiKey layoutSource) {
			MiOpt<String> open = opt(xPane.getOpen());
			MiOpt<Boolean> frame = opt(xPane.isFrame());
			MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = none();
			MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = none();
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = none();
			layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
			if (layoutContext.getLayoutView().getViewName().isDefined()) {
				for (XView xView: xPane.getMultiPaneLayoutG()) {
					if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XForm) {
						MiView.MiForm form = new McView.McForm(this, (XForm)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(form);
					} else if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XTable) {
						XTable xTable = (XTable)xView;
						MiView.MiTable table = new McView.McTable(this, xTable, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(table);
					} else if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XBrowser) {
						XBrowser xBrowser = (XBrowser)xView;
						MiView.MiBrowser browser = new McView.McBrowser(this, xBrowser, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(browser);
					} else if (layoutContext.getLayoutView().getViewName().isLike(xView.getName()) && xView instanceof XReportView) {
						XReportView xReport = (XReportView)xView;
						MiView.MiReport report = new McView.McReport(this, xReport, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(report);
					}
				}
			} else {
				XView xView = xPane.getMultiPaneLayoutG().get(0);
				if (xView instanceof XForm) {
					MiView.MiForm form = new McView.McForm(this, (XForm)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(form);
				} else if (xView instanceof XTable) {
					MiView.MiTable table = new McView.McTable(this, (XTable)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(table);
				} else if (xView instanceof XBrowser) {
					MiView.MiBrowser browser = new McView.McBrowser(this, (XBrowser)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(browser);
				} else if (xView instanceof XReportView) {
					MiView.MiReport report = new McView.McReport(this, (XReportView)xView, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
					addSyntaxChild(report);
				}
			}
			layoutContext.popGroupState();
		}
	}

	public final static class McFilterPane extends McPane implements MiPane.MiFilter {
		/**
		 * Filter panes hold only filter views, so no dispatch by type is needed.
		 */
		public McFilterPane(XFilterPane xPane, MiLayoutContext<?> layoutContext, McMdmlStyleNode parentStyleNode, MiKey layoutSource) {
			super(xPane, layoutContext, parentStyleNode);
			if (!layoutContext.getLayoutView().isEmptyView() && !xPane.getFilterPaneLayoutG().isEmpty()) {
				addViewChild(xPane, layoutContext, layoutSource);
			}
		}

		private void addViewChild(XFilterPane xPane, MiLayoutContext<?> layoutContext, MiKey layoutSource) {
			MiOpt<String> open = opt(xPane.getOpen());
			MiOpt<Boolean> frame = opt(xPane.isFrame());
			// The only pane here that pushes a metadata expression, parsed from the pane's
			// metadata attribute; sortable and filterable stay unset.
			MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McBooleanExpressionUtil.parseBooleanExpression(xPane.getMetadata());
			MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = none();
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = none();
			layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
			if (layoutContext.getLayoutView().getViewName().isDefined()) {
				// Every filter whose name satisfies isLike with the view name becomes a child;
				// without a view name only the first filter is used.
				for (XFilter xFilter: xPane.getFilterPaneLayoutG()) {
					if (layoutContext.getLayoutView().getViewName().isLike(xFilter.getName())) {
						MiView.MiFilter filter = new McView.McFilter(this, xFilter, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
						addSyntaxChild(filter);
					}
				}
			} else {
				XFilter xFilter = xPane.getFilterPaneLayoutG().get(0);
				MiView.MiFilter filter = new McView.McFilter(this, xFilter, getTitleExpression(), layoutContext, xPane.getActions(), getMyStyleNode(), layoutSource);
				addSyntaxChild(filter);
			}
			layoutContext.popGroupState();
		}
	}
}
