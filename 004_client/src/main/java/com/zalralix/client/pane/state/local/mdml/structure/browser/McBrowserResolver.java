/*
 * Turns a parsed browser view from the markup into a browser configuration and hands it to the
 * pane's browser builder. The static resolve entry point creates one resolver per call, which
 * visits the view node. visitBrowserView starts a configuration builder, fills in the view-level
 * flags and widget data, then traverses the children so the control bar, widget view, argument and
 * URL visits can add to the same builder and record the URL. After traversal it builds the
 * configuration, passes it to the pane state, and then either updates the widget or sets the URL,
 * never both.
 */
package com.zalralix.client.pane.state.local.mdml.structure.browser;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.parsers.mdml.ast.MiArgument;
import com.zalralix.api.parsers.mdml.ast.MiArguments;
import com.zalralix.api.parsers.mdml.ast.MiBrowserControlBar;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.ast.MiBrowserWidgetView;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.MiUrlQuery;
import com.zalralix.api.parsers.mdml.ast.util.McBaseAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.McUrlVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.common.browser.McBrowserConfiguration;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpression;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McNamespace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance holds the configuration builder and URL for one view; the builder is created in
 * visitBrowserView and read by the other visit methods.
 */
public final class McBrowserResolver extends McBaseAstVoidVisitor {

	private static final Logger logger =
		LoggerFactory.getLogger(McBrowserResolver.class);

	// region: --- Main method ---

	/**
	 * If {@code browserView} is none, nothing is done.
	 *
	 * @param browserView the browser view to resolve, if any
	 * @param env the environment to evaluate expressions
	 * @param paneState the pane state to update.
	 */
	public static void resolve(final MiOpt<MiBrowserView> browserView, final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		final MiOpt<MiPaneStateZalralix.MiBrowserBuilder> browserBuilder = paneState.getBrowserBuilder();

		// The assertion runs before the none check, so a pane without a browser builder fails even
		// when there is no view to resolve.
		McAssert.assertDefined(browserBuilder, "Incorrect pane type. Should provide a browser builder");

		if(browserView.isNone()) {
			return;
		}

		// A fresh resolver per call keeps the builder and URL of one view separate from any other.
		final McBrowserResolver resolver = new McBrowserResolver(env, browserBuilder.get());
		browserView.get().acceptVoid(resolver);
	}

	// endregion: --- Main method ---

	// region: --- Private constructor ---

	private MiKey url = McKey.undefined();

	/**
	 * Used for every attribute, argument and URL evaluation in this pass.
	 */
	private final MiEvaluationContext env;

	/**
	 * The pane's browser builder; it receives the built configuration and then either the widget
	 * configuration or the URL.
	 */
	private final MiPaneStateZalralix.MiBrowserBuilder paneState;

	private McBrowserResolver(final MiEvaluationContext env, final MiPaneStateZalralix.MiBrowserBuilder paneState) {
		this.env = env;
		this.paneState = paneState;
	}

	// endregion: --- Private constructor ---

	// region: --- Common ---

	protected MiEvaluationContext getEnv() {
		return this.env;
	}

	// endregion: --- Common ---

	// region --- Browser Element -----------------------------------------------------------------

	private McBrowserConfiguration.McBuilder configurationBuilder;

	/**
	 * Node types without their own visit method are ignored here, so only the browser-related
	 * nodes contribute.
	 */
	@Override
	public void defaultBehaviour(final MiAstNode node) {
		// do nothing
	}

	@Override
	public void visitBrowserView(final MiBrowserView view) {
		// The builder is null until this point; visitBrowserControlBar asserts on it, and the
		// widget-view and argument visits use it without checking.
		this.configurationBuilder = new McBrowserConfiguration.McBuilder();

		// Defaults when an attribute has no value: JavaScript off, auto refresh on, browser
		// refresh on.
		this.configurationBuilder.javascriptEnabled(this.isJavaScriptEnabled(view));
		this.configurationBuilder.autoRefreshEnabled(this.isAutoRefreshEnabled(view));
		this.configurationBuilder.browserRefreshEnabled(this.isBrowserRefreshEnabled(view));

		// Source and arguments both come from the widget attribute's function call; with no widget
		// attribute the source is an undefined key and the arguments an empty list.
		this.configurationBuilder.widgetSource(this.getWidgetSource(view));
		this.configurationBuilder.widgetArguments(this.getWidgetArgumentValues(view));

		// Child visits run after the view-level values are set, so a widget view child sets the
		// widget source a second time and argument children add to the same builder; visitUrl
		// stores the URL used below.
		this.traverseChildren(view);

		// This should be the last call.
		final MiBrowserConfiguration configuration = this.configurationBuilder.build();
		this.paneState.configure(configuration);

		// Without a widget configuration the URL recorded by visitUrl is used; if no URL node was
		// visited this passes the initial undefined key.
		if(configuration.getWidgetConfiguration().isDefined()) {
			this.paneState.updateWidget(configuration.getWidgetConfiguration());
		} else {
			this.paneState.setUrl(this.url);
		}

	}

	// endregion --- Browser Element -----------------------------------------------------------------

	@Override
	public void visitBrowserControlBar(final MiBrowserControlBar controlBar) {
		// Relies on visitBrowserView having created the builder before traversal reaches the
		// control bar; each of the four flags defaults to false when its attribute has no value.
		McAssert.assertNotNull(this.configurationBuilder,
				"A browser configuration builder must be initialized at this point.");

		this.configurationBuilder.navigationEnabled(this.isNavigationEnabled(controlBar));
		this.configurationBuilder.addressBarEnabled(this.isAddressEnabled(controlBar));
		this.configurationBuilder.progressBarEnabled(this.isProgressEnabled(controlBar));
		this.configurationBuilder.statusBarEnabled(this.isStatusEnabled(controlBar));
	}

	@Override
	public void visitBowserWidgetView(final MiBrowserWidgetView browserWidgetView) {
		// Writes the source after visitBrowserView already set one from the widget attribute, then
		// traverses this node's argument children.
		this.configurationBuilder.widgetSource(browserWidgetView.getSource());
		this.traverseChildren(browserWidgetView);
	}

	@Override
	public void visitArguments(final MiArguments arguments) {
		this.traverseChildren(arguments);
	}

	@Override
	public void visitArgument(final MiArgument argument) {
		// Each argument is evaluated at once; an evaluation error yields an empty string value
		// instead of stopping the resolution.
		this.configurationBuilder.widgetArgument(
				argument.getName(),
				this.evaluateArgument(argument.getValue())
				);
	}

	@Override
	public void visitUrl(final MiUrl urlNode) {
		// A later URL node replaces an earlier one, so only the last computed value reaches
		// setUrl.
		this.url = McUrlVisitor.computeUrl(urlNode, this.getEnv());
	}

	@Override
	public void visitUrlQuery(final MiUrlQuery urlQuery) {
		// Ignored; its children are not traversed.
	}

	// region: --- Browser attributes -----------------------------------------------------------------

	private boolean isJavaScriptEnabled(final MiBrowserView view) {
		final MiExpressionAttribute<McBooleanDataValue> javaScriptAttribute = view.getJavaScript();
		// cache() is read right after resolve with this environment; when it holds nothing, FALSE
		// is returned.
		javaScriptAttribute.resolve(this.getEnv());
		return javaScriptAttribute.cache().getElse(McBooleanDataValue.FALSE).booleanValue();
	}

	private boolean isAutoRefreshEnabled(final MiBrowserView view) {
		final MiExpressionAttribute<McBooleanDataValue> autoRefreshAttribute = view.getAutoRefresh();
		autoRefreshAttribute.resolve(this.getEnv());
		return autoRefreshAttribute.cache().getElse(McBooleanDataValue.TRUE).booleanValue();
	}

	private boolean isBrowserRefreshEnabled(final MiBrowserView view) {
		final MiExpressionAttribute<McBooleanDataValue> browserRefreshAttribute = view.getBrowserRefresh();
		browserRefreshAttribute.resolve(this.getEnv());
		return browserRefreshAttribute.cache().getElse(McBooleanDataValue.TRUE).booleanValue();
	}

	// endregion: --- Browser attributes -----------------------------------------------------------------

	// region: --- Widget attributes -----------------------------------------------------------------

	private MiKey getWidgetSource(final MiBrowserView view) {
		final MiOpt<MiExpressionAttribute<McStringDataValue>> widgetPtr = view.getWidget();

		if(widgetPtr.isDefined()) {
			final MiExpressionAttribute<McStringDataValue> widget = widgetPtr.get();

			// The tree is cast to a function call, so the widget attribute must yield one; any
			// other node type throws ClassCastException. The default namespace is stripped from
			// the function name before it becomes the widget source key.
			final MiExpression<McStringDataValue> widgetExpression = widget.partiallyEvaluate(this.getEnv());
			final McExpressionAstNode widgetExpressionTree = widgetExpression.getTree();
			final McFunctionCall widgetFunction = (McFunctionCall) widgetExpressionTree;
			return McNamespace.stripDefaultNamespace( widgetFunction.getFunctionName() );
		}

		return McKey.undefined();
	}

	private MiList<McDataValue> getWidgetArgumentValues(final MiBrowserView view) {
		final MiOpt<MiExpressionAttribute<McStringDataValue>> widgetPtr = view.getWidget();

		if(widgetPtr.isDefined()) {
			final MiExpressionAttribute<McStringDataValue> widget = widgetPtr.get();

			// Repeats the same partial evaluation as getWidgetSource; here the call's arguments
			// are used instead of its name.
			final MiExpression<McStringDataValue> widgetExpression = widget.partiallyEvaluate(this.getEnv());
			final McExpressionAstNode widgetExpressionTree = widgetExpression.getTree();
			final McFunctionCall widgetFunction = (McFunctionCall) widgetExpressionTree;
			return getFunctionArgumentValues(widgetFunction);
		}

		return McTypeSafe.emptyList();
	}

	private MiList<McDataValue> getFunctionArgumentValues(final McFunctionCall widgetFunction) {
		final MiList<McDataValue> functionArgumentValues = McTypeSafe.createArrayList();

		// Each argument node is wrapped in a string-typed expression with an empty string as its
		// default and then evaluated; results keep the call's argument order.
		for(final McExpressionAstNode funtionArgumentNode : widgetFunction.getArguments()) {
			final MiExpression<McStringDataValue> functionArgumentExpression =
				McExpression.create(funtionArgumentNode, McTypeSafe.emptyList(),
						McOpt.<McStringDataValue> opt(McStringDataValue.emptyServerLimited()),
						McStringDataValue.class);

			functionArgumentValues.add( evaluateArgument(functionArgumentExpression) );
		}

		return functionArgumentValues;
	}

	private McDataValue evaluateArgument(final MiExpression<McStringDataValue> argument) {
		try {
			return argument.eval(this.getEnv());
		} catch(final McEvaluatorException e) {
			// Logs and swallows the failure, so one bad argument only leaves an empty string in
			// its place and callers never see the exception.
			if(logger.isErrorEnabled()) {
				logger.error("Error while evaluating browser widget argument expression(s): {}", e);
			}

			return McStringDataValue.emptyServerLimited();
		}
	}

	// endregion: --- Widget attributes -----------------------------------------------------------------

	private boolean isNavigationEnabled(final MiBrowserControlBar controlBar) {
		final MiExpressionAttribute<McBooleanDataValue> navigationAttribute = controlBar.getNavigation();
		navigationAttribute.resolve(this.getEnv());
		return navigationAttribute.cache().getElse(McBooleanDataValue.FALSE).booleanValue();
	}

	private boolean isAddressEnabled(final MiBrowserControlBar controlBar) {
		final MiExpressionAttribute<McBooleanDataValue> addressAttribute = controlBar.getAddress();
		addressAttribute.resolve(this.getEnv());
		return addressAttribute.cache().getElse(McBooleanDataValue.FALSE).booleanValue();
	}

	private boolean isProgressEnabled(final MiBrowserControlBar controlBar) {
		final MiExpressionAttribute<McBooleanDataValue> progressAttribute = controlBar.getProgress();
		progressAttribute.resolve(this.getEnv());
		return progressAttribute.cache().getElse(McBooleanDataValue.FALSE).booleanValue();
	}

	private boolean isStatusEnabled(final MiBrowserControlBar controlBar) {
		final MiExpressionAttribute<McBooleanDataValue> statusAttribute = controlBar.getStatus();
		statusAttribute.resolve(this.getEnv());
		return statusAttribute.cache().getElse(McBooleanDataValue.FALSE).booleanValue();
	}

}
