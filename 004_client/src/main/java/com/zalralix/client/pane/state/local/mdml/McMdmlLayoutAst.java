/*
 * Holds the view picked by the parse together with its harvested references, and turns that view
 * into a GUI element layout. The constructor evaluates the view's title once and bakes the result
 * into a GUI element factory. resolve can first bind function definitions on the pane state,
 * taking global functions and then the pane's own function children. It then asks the view to
 * resolve itself with the context's evaluation context and that factory.
 */
package com.zalralix.client.pane.state.local.mdml;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.McView;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiPane;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McMdmlLayoutAst<T extends MiView> implements MiMdmlLayoutAst<T> {

	private static final Logger logger = LoggerFactory.getLogger(McMdmlLayoutAst.class);

	private final MiLayoutContext<T> layoutContext;
	private final T view;
	private final MiGuiElementFactory guiElementFactory;
	private final MiPaneReferences references;

	public static <T extends MiView> MiMdmlLayoutAst<T> create(MiLayoutContext<T> layoutContext, T view, MiPaneReferences references) {
		return new McMdmlLayoutAst<>(layoutContext, view, references);
	}

	private McMdmlLayoutAst(MiLayoutContext<T> layoutContext, T view, MiPaneReferences references) {
		this.layoutContext = layoutContext;
		this.view = view;
		// The title is evaluated once, here, so later changes to the evaluation context do not
		// change it. An evaluation error surfaces from create, inside the parse that builds this
		// object.
		guiElementFactory = new McGuiElementFactory(view.getTitleExpression().evaluate(layoutContext.getEvaluationContext()));
		this.references = references;
	}

	@Override
	public T getView() {
		return view;
	}

	@Override
	public MiPaneReferences getReferences() {
		return references;
	}

	@Override
	public MiZalralixPaneState4Gui.MiBasicElementLayout resolve(boolean reuseFunctionDefinitions) {
		MiPaneStateZalralix paneState = layoutContext.getPaneState();

		try {
			if (!reuseFunctionDefinitions) {
				addFunctions(view);
			}

			MiEvaluationContext env = layoutContext.getEvaluationContext();

			return view.resolveLayout(env, paneState, guiElementFactory);
		} catch (McError error) {
			String errorMsg = "An error occurred when resolving layout for pane: " + paneState.getPaneModel().getLayout();

			if (logger.isErrorEnabled()) {
				logger.error(errorMsg, error);
			}

			throw McError.create(errorMsg, error);
		}
	}

	private void addFunctions(MiView mdmlView) {
		// An McEmpty view binds nothing and leaves the pane state's current function definitions
		// as they are.
		if (allowsFunctions(mdmlView)) {
			MiMap<MiKey, MiEvaluable<? extends McDataValue>> bindings = McTypeSafe.createHashMap();

			addGlobalFunctions(bindings);
			// Pane functions are added after the global ones into the same map, so a pane function
			// with the same key replaces the global one. The bindings are resolved under the
			// default namespace.
			addPaneFunctions(bindings, mdmlView);

			layoutContext.getPaneState().bindFunctionDefinitions(McFunctionResolver.createWithDefaultNamespace(bindings));
		}
	}

	private boolean allowsFunctions(MiView mdmlView) {
		return !(mdmlView instanceof McView.McEmpty);
	}

	private void addGlobalFunctions(MiMap<MiKey, MiEvaluable<? extends McDataValue>> bindings) {
		MiSet<MiMdmlFunction<?>> functions = McMdmlGlobalDefinitions.get().getFunctions();

		for (MiMdmlFunction<?> function : functions) {
			bindings.put(function.getName(), function.getExpression());
		}
	}

	private void addPaneFunctions(MiMap<MiKey, MiEvaluable<? extends McDataValue>> bindings, MiView mdmlView) {
		MiPane pane = mdmlView.getPane();
		// The raw MiMdmlFunction class is passed because a class literal cannot carry a type
		// argument. Each element is then read as MiMdmlFunction<?>.
		MiList<MiMdmlFunction> functions = pane.yieldChildrenOfType(MiMdmlFunction.class);

		for (MiMdmlFunction<?> function : functions) {
			bindings.put(function.getName(), function.getExpression());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses Object's toString, so the output gives only the class name and identity hash, not
		// the view or references.
		sb.append("McMdmlLayoutAst: ").append(super.toString());
		return sb.toString();
	}

}
