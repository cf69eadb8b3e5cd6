/*
 * Base launch handler for a pane state launched from another state. The constructor registers the
 * given runner with an McLaunchCompletedHandler, which onLaunchComplete triggers, while onCancel
 * calls the runner's launchIsCancelled directly. The OK title comes from the constructor's
 * expression, the cancel title is undefined, OK does not close the pane, onStateReady does nothing
 * and no context id is offered. The static toPaneState turns a launch callback into the concrete
 * pane state.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.common.local.McLaunchCompletedHandler;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * Implements the core state specific MiLaunchHandler stuff.
 *
 */
public class McBaseStateLaunchHandler implements MiZalralixPaneModel4State.MiCallback.MiLaunchHandler {

	/**
	 * Created in the field initializer, so it already exists when the constructor body registers
	 * the runner with it.
	 */
	private final McLaunchCompletedHandler launchCompletedHandler = new McLaunchCompletedHandler();
	private final McRequestFocusOnLaunchCompletedRunner onLaunchCompleteCallback;
	private final MiTitleExpression finishTitleExpression;

	public McBaseStateLaunchHandler(McRequestFocusOnLaunchCompletedRunner onLaunchCompleteCallback, MiTitleExpression finishTitleExpression) {
		this.onLaunchCompleteCallback = onLaunchCompleteCallback;
		this.finishTitleExpression = finishTitleExpression;
		// Registering here makes the runner a completion callback from the start; because
		// addOnCompleteCallback can be overridden, a subclass override is what runs at this point.
		this.addOnCompleteCallback(onLaunchCompleteCallback);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McAbstractStateLaunchHandler: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public void onStateReady(MiPaneModel4State.MiCallback launchedPaneState) {
	}

	@Override
	public MiTitleExpression cancelActionTitleExpression(MiPaneModel4State.MiCallback launchedPaneState) {
		return McTitleExpression.undefined();
	}

	@Override
	public boolean closeOnOk() {
		return false;
	}

	@Override
	public MiTitleExpression okActionTitleExpression(MiPaneModel4State.MiCallback launchedPaneState) {
		return this.finishTitleExpression;
	}

	@Override
	public void onCancel(MiPaneModel4State.MiCallback launchedPaneState) {
		// Cancellation goes straight to the runner and does not pass through
		// launchCompletedHandler.
		this.onLaunchCompleteCallback.launchIsCancelled();
	}

	@Override
	public void onOK(MiPaneModel4State.MiCallback launchedPaneState) {
		// Does nothing here; subclasses may override
	}

	@Override
	public void onLaunchComplete(MiPaneModel4State.MiCallback launchedPaneState) {
		// Callbacks registered through addOnCompleteCallback, including the constructor's runner,
		// are held by this handler, so completion goes through it.
		this.launchCompletedHandler.launchCompleted();
	}

	@Override
	public void addOnCompleteCallback(Runnable callback) {
		this.launchCompletedHandler.addOnCompleteCallback(callback);
	}

	/**
	 * Throws McError when the callback cannot adapt to McPaneStateZalralix, so it never returns an
	 * empty result.
	 */
	static public McPaneStateZalralix toPaneState(MiPaneModel4State.MiCallback launchedPaneState) {
		final MiOpt<McPaneStateZalralix> paneState = McTypeSafeAdapter.getAdapter(McPaneStateZalralix.class, launchedPaneState);
		if (paneState.isNone()) {
			throw McError.create("Launch from state cannot adapt to " + MiPaneStateZalralix.class + ": " + launchedPaneState.getClass());
		}
		return paneState.get();
	}

	/**
	 * Returning none means this handler supplies no context id of its own.
	 */
	@Override
	public MiOpt<String> getContextId() {
		return McOpt.none();
	}

}
