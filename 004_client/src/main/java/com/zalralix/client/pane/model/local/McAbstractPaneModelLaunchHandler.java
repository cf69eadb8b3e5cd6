/*
 * Adapts a state-level launch handler to the workspace-level launch handler interface. Each event
 * that carries a launched workspace pane model is converted by getStateCallback into that pane's
 * state callback, then passed to the wrapped handler. closeOnOk and getContextId pass straight
 * through. Launch completion also fires callbacks kept in an McLaunchCompletedHandler, cancel also
 * reverts the launched pane, and onFinalize runs an optional finalize callback.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.common.local.McLaunchCompletedHandler;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

abstract class McAbstractPaneModelLaunchHandler implements MiPaneModel4Workspace.MiLaunchHandler {

	// === Methods ======================================================================================

	public void onStateReady(MiPaneModel4Workspace launchedPaneModel) {
		stateLaunchHandler.onStateReady(getStateCallback(launchedPaneModel));
	}

	public void onLaunchComplete(MiPaneModel4Workspace launchedPaneModel) {
		// The state handler is told first, and only then does the completed handler fire what was
		// registered through addOnCompleteCallback.
		stateLaunchHandler.onLaunchComplete(getStateCallback(launchedPaneModel));
		launchCompletedHandler.launchCompleted();
	}

	public void addOnCompleteCallback(Runnable callback) {
		launchCompletedHandler.addOnCompleteCallback(callback);
	}

	public void onOK(MiPaneModel4Workspace launchedPaneModel) {
		stateLaunchHandler.onOK(getStateCallback(launchedPaneModel));
	}

	public MiTitleExpression okActionTitleExpression(MiPaneModel4Workspace launchedPaneModel) {
		return stateLaunchHandler.okActionTitleExpression(getStateCallback(launchedPaneModel));
	}

	public void onCancel(MiPaneModel4Workspace launchedPaneModel) {
		stateLaunchHandler.onCancel(getStateCallback(launchedPaneModel));
		// We must also revert the pane that was launched and is closing
		MiOpt<McPaneModelZalralix> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
		if (optLaunched.isDefined()) {
			McPaneModelZalralix launchedPane = optLaunched.get();
			// Per MiCallback.revert, both true arguments are unedit and forceClean.
			// getStateCallback above has already thrown if the pane does not adapt to
			// McPaneModelZalralix.
			launchedPane.stateCallbackManager.revert(true, true);
		}
	}

	public MiTitleExpression cancelActionTitleExpression(MiPaneModel4Workspace launchedPaneModel) {
		return stateLaunchHandler.cancelActionTitleExpression(getStateCallback(launchedPaneModel));
	}

	public boolean closeOnOk() {
		return stateLaunchHandler.closeOnOk();
	}

	public MiOpt<String> getContextId() {
		return stateLaunchHandler.getContextId();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McAbstractPaneModelLaunchHandler: ").append(super.toString());
		return sb.toString();
	}

	// === Privates =====================================================================================

	private MiPaneModel4State.MiCallback getStateCallback(MiPaneModel4Workspace launchedPaneModel) {
		// Makes two adapter lookups in turn: the workspace model must adapt to
		// McPaneModelZalralix, and then its stateCallbackManager must adapt to the state callback.
		// Either failure throws McError instead of returning none, so every forwarding method
		// throws for an unsupported pane.
		MiOpt<McPaneModelZalralix> zalralixModel = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
		if (zalralixModel.isNone()) {
			throw McError.create("Cannot launch search pane of type:" + launchedPaneModel.getClass());
		}

		MiOpt<MiZalralixPaneModel4State.MiCallback> stateCallback = McTypeSafeAdapter.getAdapter(MiZalralixPaneModel4State.MiCallback.class, zalralixModel.get().stateCallbackManager);
		if (stateCallback.isNone()) {
			throw McError.create("Cannot launch search pane with state of type: " + zalralixModel.get().stateCallbackManager);
		}

		return stateCallback.get();
	}

	public void setOnFinalizeCallback(Runnable callback) {
		// A later call replaces the earlier callback, since only one is kept.
		finalizeCallbackOpt = McOpt.opt(callback);
	}

	@Override
	public void onFinalize() {
		// Does nothing when setOnFinalizeCallback was never called.
		if (finalizeCallbackOpt.isDefined()) {
			finalizeCallbackOpt.get().run();
		}
	}

	// === Variables ====================================================================================
	private final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler;
	/**
	 * Each handler creates its own instance, so on-complete callbacks are never shared between
	 * handlers.
	 */
	private final McLaunchCompletedHandler launchCompletedHandler = new McLaunchCompletedHandler();
	private MiOpt<Runnable> finalizeCallbackOpt = McOpt.none();

	// === Lifecycle ====================================================================================

	McAbstractPaneModelLaunchHandler(MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		// The wrapped handler is fixed for the object's lifetime, and every forwarded event goes
		// to it.
		this.stateLaunchHandler = stateLaunchHandler;
	}

}
