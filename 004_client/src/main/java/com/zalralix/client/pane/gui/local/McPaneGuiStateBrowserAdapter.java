/*
 * Connects a browser pane's state to the browser widgets that show it. Widgets call the request
 * methods, which turn navigation or report actions into browser operations and send them to the
 * pane state. The pane state answers through applyBrowserOperation and applyBrowserConfiguration,
 * which pass the result on to every registered widget callback and to the browser state machine.
 * Each callback is registered with both this adapter and the state machine, so registering and
 * removing must update both. The adapter keeps the last URL it applied, so a plain GO or RELOAD to
 * that same URL does nothing unless it is forced.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.common.browser.McBrowserOperation;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.browser.MiBrowserOperation;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserWidgetModel;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McPaneGuiStateBrowserAdapter
	implements MiBrowserWidgetModel, MiZalralixPaneState4Gui.MiBrowser.MiCallback
{

	private static final Logger logger = LoggerFactory.getLogger(McPaneGuiStateBrowserAdapter.class);

	private final MiZalralixPaneState4Gui.MiBrowser paneState;
	/**
	 * Filled once with the defaults in the constructor; getNavigationActions returns this live
	 * list, not a copy.
	 */
	private final MiList<MeNavigationAction> navigationActions = McTypeSafe.<MeNavigationAction> createArrayList();
	private final MiList<MeReportAction> reportActions = McTypeSafe.<MeReportAction> createArrayList();

	/**
	 * Starts undefined; changed by setUrl and by a plain-browser GO or RELOAD, and used as the
	 * fallback target of a GO request that has no URL.
	 */
	private MiKey url = McKey.undefined();
	/**
	 * A hash set, so a callback registered twice is stored once and the order of notification is
	 * not fixed.
	 */
	private final MiSet<MiBrowserWidgetModel.MiCallback> callbacks = McTypeSafe.<MiBrowserWidgetModel.MiCallback> createHashSet();
	private final McBrowserStates browserStateMachine;

	public McPaneGuiStateBrowserAdapter(final MiZalralixPaneState4Gui.MiBrowser paneState)
	{
		this.paneState = paneState;
		this.browserStateMachine = new McBrowserStates();
		navigationActions.addAll(getDefaultNavigationActions());
		reportActions.addAll(getDefaultReportActions());
		// Done last, after both action lists are filled, so the pane state only ever calls back
		// into a fully built adapter.
		paneState.registerCallback(this);
	}

	private MiList<MeNavigationAction> getDefaultNavigationActions()
	{
		return McTypeSafe.convertList(Arrays.asList(MeNavigationAction.BACK, MeNavigationAction.FORWARD,
				MeNavigationAction.REFRESH, MeNavigationAction.STOP, MeNavigationAction.GO));
	}

	private MiList<MeReportAction> getDefaultReportActions()
	{
		return McTypeSafe.convertList(Arrays.asList(MeReportAction.STOP, MeReportAction.RUN));
	}

	/**
	 * Because applyBrowserConfiguration loops over all callbacks, callbacks that were registered
	 * earlier receive the current configuration again each time another callback registers.
	 */
	@Override
	public void registerCallback(final MiBrowserWidgetModel.MiCallback callback)
	{
		callbacks.add(callback);
		browserStateMachine.registerCallback(callback);
		final MiBrowserConfiguration browserConfiguration = paneState.getBrowserConfiguration();
		applyBrowserConfiguration(browserConfiguration);
		// With a widget assigned, the pane shows that widget instead of a web page, so only the
		// widget is sent and the URL is not; otherwise the current URL is sent without forcing a
		// reload.
		if(browserConfiguration.getWidgetConfiguration().isDefined()) {
			callback.updateWidget(browserConfiguration.getWidgetConfiguration(), paneState.getPaneName());
		}
		else {
			callback.urlChanged(getUrl(), false);
		}
	}

	@Override
	public void removeCallback(final MiBrowserWidgetModel.MiCallback callback)
	{
		callbacks.removeTS(callback);
		browserStateMachine.removeCallback(callback);
	}

	@Override
	public MiList<MeNavigationAction> getNavigationActions()
	{
		return navigationActions;
	}

	@Override
	public MiList<MeReportAction> getReportActions()
	{
		return reportActions;
	}

	@Override
	public MiText resolveActionTitle(final MeNavigationAction action)
	{
		switch(action) {
			case BACK:
				return McClientText.browserBackOperation();
			case FORWARD:
				return McClientText.browserForwardOperation();
			case REFRESH:
				return McClientText.browserRefreshOperation();
			case GO:
				return McClientText.browserGoOperation();
			case STOP:
				return McClientText.browserStopOperation();
			default:
				throw McError.create("Unable to resolve title for browser action: " + action);
		}
	}

	/**
	 * Finished states are not offered as buttons, so they get empty text; any value not listed
	 * throws.
	 */
	@Override
	public MiText resolveActionTitle(final MeReportAction action)
	{
		switch(action) {
			case STOP:
				return McClientText.browserStopOperation();
			case RUN:
				return McClientText.reportActionTitle();
			case FINISHED:
			case FINISHED_ON_EMPTY_PAGE:
				return McText.empty();
			default:
				throw McError.create("Unable to resolve title for browser action: " + action);
		}
	}

	@Override
	public void request(final MeNavigationAction action, final MiKey requestedUrl)
	{
		final MiBrowserOperation operation = getBrowserOperation(action, requestedUrl);
		paneState.requestBrowserOperation(operation);
	}

	/**
	 * Maps each navigation action to its operation. A GO with an undefined URL is logged as an
	 * error and then turned into a GO to the adapter's current url. For example, if the current
	 * url is "a" and the requested key is undefined, the result is go("a").
	 */
	private MiBrowserOperation getBrowserOperation(final MeNavigationAction action, final MiKey requestedUrl)
	{
		switch(action) {
			case BACK:
				return McBrowserOperation.back();
			case FORWARD:
				return McBrowserOperation.forward();
			case REFRESH:
				return McBrowserOperation.refresh();
			case GO: {
				if(requestedUrl.isDefined()) {
					final McStringDataValue strVal = McStringDataValue.createUnlimited(requestedUrl.asString());
					return McBrowserOperation.go(strVal);
				}
				else {
					if(logger.isErrorEnabled()) {
						logger.error("Cannot invoke {} action without a URL", action);
					}
					final McStringDataValue strVal = McStringDataValue.createUnlimited(getUrl().asString());
					return McBrowserOperation.go(strVal);
				}

			}
			case STOP:
				return McBrowserOperation.stop();
			default:
				throw McError.create("Unsupported browser operation: " + action);
		}
	}

	@Override
	public void request(final MeReportAction action)
	{
		final MiBrowserOperation operation = getBrowserOperation(action);
		paneState.requestBrowserOperation(operation);
	}

	/**
	 * The report STOP becomes a dontEmbed operation, not a browser stop; once applied, it moves
	 * the state machine to STOP.
	 */
	private MiBrowserOperation getBrowserOperation(final MeReportAction action)
	{
		switch(action) {
			case STOP:
				return McBrowserOperation.dontEmbed();
			case RUN:
				return McBrowserOperation.runPaneReport();
			case FINISHED:
				return McBrowserOperation.finished();
			case FINISHED_ON_EMPTY_PAGE:
				return McBrowserOperation.finishedOnEmptyPage();
			default:
				throw McError.create("Unsupported browser operation: " + action);
		}
	}

	@Override
	public MiKey getUrl()
	{
		return url;
	}

	/**
	 * Only stores the key: no callback is notified and the state does not change. A later unforced
	 * GO or RELOAD to the same key is then skipped.
	 */
	@Override
	public void setUrl(final MiKey url)
	{
		this.url = url;
	}

	@Override
	public void applyBrowserConfiguration(final MiBrowserConfiguration configuration)
	{
		// Each callback gets its own copy of the control bar list, so a change made by one
		// callback reaches neither the other callbacks nor the configuration.
		for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
			final MiList<MeBrowserConfiguration> src = configuration.getControlBarConfiguration();
			final MiList<MeBrowserConfiguration> dest = McTypeSafe.createArrayList(src.size());
			dest.addAll(src);
			callback.setControlBarConfiguration(dest);
			callback.setJavascriptEnabled(configuration.isJavascriptEnabled());
		}
	}

	/**
	 * Applies an operation the pane state has decided on. Navigation types are passed to the
	 * widgets; the report and display types only move the state machine. Types not listed in the
	 * switch are ignored.
	 */
	@Override
	public void applyBrowserOperation(final MiBrowserOperation operation, final boolean forceRefresh)
	{

		if(logger.isDebugEnabled()) {
			logger.debug("Apply {}", operation);
		}
		switch(operation.getType()) {
			case RELOAD:
			case GO: {
				final MiOpt<MiBrowserWidgetConfiguration> browserWidgetConfiguration = operation.getBrowserWidgetConfiguration();
				// The widget branch always moves to RUN and updates the widgets, with no URL
				// comparison, and it leaves url unchanged.
				if(browserWidgetConfiguration.isDefined()) {
					// A widget is assigned to the pane.
					browserStateMachine.transition(McBrowserStates.MeState.RUN);
					for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
						callback.updateWidget(browserWidgetConfiguration.get(), paneState.getPaneName());
					}
				}
				else {
					// Plain vanilla web browser.
					final MiKey reloadUrl = operation.getUrl();
					// Example: with url X, an operation for X and forceRefresh false, nothing
					// happens, not even a state change; with forceRefresh true the state moves to
					// RUN and each callback gets urlChanged(X, true).
					if(!getUrl().equalsTS(reloadUrl) || forceRefresh) {
						url = reloadUrl;
						browserStateMachine.transition(McBrowserStates.MeState.RUN);
						for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
							callback.urlChanged(reloadUrl, forceRefresh);
						}
					}
				}
				break;
			}
			// BACK, FORWARD, REFRESH and STOP are only forwarded to the widgets; they neither
			// change url nor move the state machine.
			case BACK:
				for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
					callback.back();
				}
				break;
			case FORWARD:
				for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
					callback.forward();
				}
				break;
			case REFRESH:
				for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
					callback.refresh();
				}
				break;
			case STOP:
				for(final MiBrowserWidgetModel.MiCallback callback : callbacks) {
					callback.stop();
				}
				break;
			// From here on, the types only set the state machine's state and call no widget
			// callback directly.
			case RUNPANEREPORT:
				browserStateMachine.transition(McBrowserStates.MeState.RUN);
				break;
			case DONT_EMBED:
				browserStateMachine.transition(McBrowserStates.MeState.STOP);
				break;
			case SHOW_WARNING_TEXT:
				browserStateMachine.transition(McBrowserStates.MeState.OUT_OF_SYNC);
				break;
			case SHOW_EMPTY_PAGE:
				browserStateMachine.transition(McBrowserStates.MeState.CLEAR);
				break;
			case FINISHED:
				browserStateMachine.transition(McBrowserStates.MeState.COMPLETED);
				break;
			case FINISHED_ON_EMPTY_PAGE:
				browserStateMachine.transition(McBrowserStates.MeState.COMPLETED_ON_EMPTY_PAGE);
				break;
			default:
				break;
		}
	}

	@Override
	public void requestFocus()
	{
		paneState.requestFocus();
	}

	@Override
	public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType type)
	{
		// Looks up the pane's internal control for the focus type with an undefined key and wraps
		// any match so that the widget can drive its focus.
		final MiOpt<MiZalralixPaneState4Gui.MiInternalPaneControl> ptr = paneState.getInternalPaneControl(type, McKey.undefined());
		if(ptr.isDefined()) {
			return McOpt.<MiInternalWidgetFocusModel> opt(new McInternalWidgetFocusModelAdapter(ptr.get()));
		}
		else {
			return McOpt.none();
		}
	}

}
