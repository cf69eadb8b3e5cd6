/*
 * Parses the MDML layout of a pane into a layout AST whose view matches the pane type. parse
 * delegates to parseExn and logs and rethrows any McError with the layout name added. parseExn
 * first writes into the shared layout context: it pushes the global open state as group state,
 * when one is defined, and installs the global JAXB macros. It then takes the XMDML tree from the
 * pane state's dialog layout, builds an McMdml syntax tree and picks the card, table or filter
 * view. Only filter views get references harvested from the matching raw pane and view; every
 * other view gets empty references.
 */
package com.zalralix.client.pane.state.local.mdml;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.parsers.mdml.references.McReferenceProcessor;
import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.api.parsers.mdml.references.MiReferenceProcessor;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.client.pane.state.local.mdml.parser.MiMdmlGlobalDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.McMdml;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MeMdmlViewType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiMdml;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;

import java.util.List;

import jaxb.mdml.structure.XFilter;
import jaxb.mdml.structure.XFilterPane;
import jaxb.mdml.structure.XLayout;
import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XLowerPane;
import jaxb.mdml.structure.XMDML;
import jaxb.mdml.structure.XUpperPane;
import jaxb.mdml.structure.XView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state of its own apart from the context. Each parse call writes to that context again,
 * so a second parse calls pushGroupState a second time when a global open state is defined.
 */
public final class McMdmlLayout<T extends MiView> implements MiMdmlLayout<T> { // NO_UCD

	private static final Logger logger = LoggerFactory.getLogger(McMdmlLayout.class);

	private final MiLayoutContext<T> layoutContext;

	public static <T extends MiView> MiMdmlLayout<T> create(MiLayoutContext<T> layoutContext) { // NO_UCD (use private)
		return new McMdmlLayout<>(layoutContext);
	}

	private McMdmlLayout(MiLayoutContext<T> layoutContext) {
		this.layoutContext = layoutContext;
	}

	@Override
	public MiMdmlLayoutAst<T> parse() {
		MiPaneStateZalralix paneState = layoutContext.getPaneState();

		try {
			return parseExn();
		} catch (McError error) {
			MiOpt<MiDialogLayout> dialogLayout = paneState.getLayout();
			String errorMessage;

			if (dialogLayout.isDefined()) {
				String dialogLayoutName = dialogLayout.get().getLayoutName().asKey().asString();
				errorMessage = "An error occurred when parsing layout " + dialogLayoutName + " : " + error.getMessage();
			} else {
				errorMessage = "An error occurred when parsing layout: " + layoutContext + " : " + error.getMessage();
			}

			if (logger.isErrorEnabled()) {
				logger.error(errorMessage, error);
			}

			// The original error is kept as the cause, so the stack trace of the failing parse
			// step survives the rewrap.
			throw McError.create(errorMessage, error);
		}
	}

	private MiMdmlLayoutAst<T> parseExn() throws McError {
		// These two calls must run first. The macro environment they set is read back from the
		// context by harvestReferences, and the same context is handed to McMdml in resolveView.
		initializeGlobalProperties();
		initializeMacroEnvironment();

		XMDML specificationTree = getSpecificationTree();
		T view = resolveView(specificationTree);

		MiPaneReferences harvestedReferences;
		// Reference harvesting runs only for filter views. It is the only step here that reads the
		// raw XML pane and view rather than the syntax tree.
		if (view.getType() == MeMdmlViewType.FILTER) {
			harvestedReferences = harvestReferences(specificationTree);
		} else {
			harvestedReferences = McReferenceProcessor.getInstance().emptyReferences();
		}

		return McMdmlLayoutAst.create(layoutContext, view, harvestedReferences);
	}

	@SuppressWarnings("unchecked")
	private T resolveView(XMDML specificationTree) {
		MiMdml syntaxTree = generateSyntaxTree(specificationTree);

		switch (layoutContext.getPaneType()) {
		case CARD:
			return (T) syntaxTree.getUpperView(layoutContext.getLayoutView());
		case TABLE:
			return (T) syntaxTree.getTableView(layoutContext.getLayoutView());
		case FILTER:
			return (T) syntaxTree.getFilterView(layoutContext.getLayoutView());
		default:
			throw McError.create("Cannot resolve view for unsupported type: " + layoutContext);
		}
	}

	private MiPaneReferences harvestReferences(XMDML specificationTree) {
		// An empty layout view skips the XML lookup and yields empty references, as does a view
		// that no pane lists.
		if (!layoutContext.getLayoutView().isEmptyView()) {
			MiOpt<MiPair<XLayoutMember, XView>> paneViewPtr = resolveXView(specificationTree);
			if (paneViewPtr.isDefined()) {
				MiPair<XLayoutMember, XView> paneViewPair = paneViewPtr.get();
				final XLayoutMember pane = paneViewPair.getFirst();
				final XView view = paneViewPair.getSecond();

				return harvestReferences(pane, view);
			}
		}

		return McReferenceProcessor.getInstance().emptyReferences();
	}

	private MiPaneReferences harvestReferences(XLayoutMember pane, XView view) {
		MiReferenceProcessor referenceProcessor = McReferenceProcessor.getInstance();
		MiJaxbMacroEnvironment macroEnvironment = layoutContext.getMacroEnvironment();

		return referenceProcessor.harvestReferences(macroEnvironment, pane, view);
	}

	/**
	 * Looks up the raw pane and view that match the pane type, returning none when the tree has no
	 * layout element. For CARD the plain pane is tried first, and the upper pane only when the
	 * plain pane is absent or has no matching view. XFilter lists pass through the same list
	 * matcher because XFilter is used as an XView.
	 */
	private MiOpt<MiPair<XLayoutMember, XView>> resolveXView(XMDML specificationTree) {
		XLayout layout = specificationTree.getLayout();
		if (layout != null) {
			switch (layoutContext.getPaneType()) {
			case CARD: {
				MiOpt<MiPair<XLayoutMember, XView>> paneViewPtr = resolveXViewFromUpperPane(layout.getPane());
				if (paneViewPtr.isDefined()) {
					return paneViewPtr;
				}

				return resolveXViewFromUpperPane(layout.getUpperPane());
			}
			case TABLE: {
				XLowerPane lowerPane = layout.getLowerPane();
				List<XView> tableViews = lowerPane.getMultiPaneLayoutG();
				return resolveXViewFromList(lowerPane, tableViews);
			}
			case FILTER: {
				XFilterPane filterPane = layout.getFilterPane();
				List<XFilter> filterViews = filterPane.getFilterPaneLayoutG();
				return resolveXViewFromList(filterPane, filterViews);
			}
			default:
				break;
			}
		}

		return McOpt.none();
	}

	private MiOpt<MiPair<XLayoutMember, XView>> resolveXViewFromUpperPane(XUpperPane pane) {
		if (pane != null) {
			List<XView> views = pane.getSinglePaneLayoutG();
			return resolveXViewFromList(pane, views);
		}

		return McOpt.none();
	}

	// If no name supplied - use the first view
	// If name supplied - use the first view whose name is like it
	private MiOpt<MiPair<XLayoutMember, XView>> resolveXViewFromList(XLayoutMember pane, List<? extends XView> views) {
		// With no view name, views [a, b] give the pair (pane, a). A null or empty list gives
		// none, whether or not a name is set.
		MiKey viewName = layoutContext.getLayoutView().getViewName();
		if (views != null) {
			for (XView view : views) {
				if (viewName.isDefined() && !viewName.isLike(view.getName())) {
					continue;
				}

				MiPair<XLayoutMember, XView> result = McPair.create(pane, view);
				return McOpt.opt(result);
			}
		}

		return McOpt.none();
	}

	/**
	 * Only the open state comes from the global definitions. Frame and the metadata, sortable and
	 * filterable expressions are pushed as none, and nothing is pushed when no open state is
	 * defined.
	 */
	private void initializeGlobalProperties() {
		MiMdmlGlobalDefinitions globalDefinitions = McMdmlGlobalDefinitions.get();
		if (globalDefinitions.getOpenState().isDefined()) {
			MiOpt<String> open = globalDefinitions.getOpenState();
			MiOpt<Boolean> frame = McOpt.none();
			MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McOpt.none();
			MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = McOpt.none();
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = McOpt.none();
			layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
		}
	}

	private void initializeMacroEnvironment() {
		MiMdmlGlobalDefinitions globalDefinitions = McMdmlGlobalDefinitions.get();
		layoutContext.setMacroEnvironment(globalDefinitions.getJaxbMacros());
	}

	private XMDML getSpecificationTree() {
		// Uses McDialogLayout.empty() when the pane state has no layout, so this step itself never
		// fails for lack of a layout.
		MiDialogLayout dialogLayout = layoutContext.getPaneState().getLayout().getElse(McDialogLayout.empty());
		return dialogLayout.getXmdml();
	}

	private MiMdml generateSyntaxTree(XMDML specificationTree) {
		// Builds a fresh syntax tree on every call; nothing is cached across parses.
		return new McMdml(specificationTree, layoutContext);
	}

}
