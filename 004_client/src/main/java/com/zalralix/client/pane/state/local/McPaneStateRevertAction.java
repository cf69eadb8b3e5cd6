/*
 * Revert action that is enabled only while its pane state exists, is dirty, is not waiting and is
 * in an allowed revert context. It registers itself as a dirty-state listener, so enablement is
 * re-announced on every dirty change. Executing asks for confirmation when the pane has been
 * edited, then reverts and submits the pending undo command.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.action.MeActionIcons;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.handlers.McRevertHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

final class McPaneStateRevertAction extends McAbstractSpecAction<McPaneStateZalralix> implements MiDirtyStateListener, MiPresentableAction {

	/**
	 * Guards against re-entry while the confirmation dialog is open; any execute during that time
	 * counts as not confirmed.
	 */
	private boolean isModalDialogShown = false;

	McPaneStateRevertAction(final MiKey modelName, final MiActionSpec spec, final McPaneStateZalralix paneState, final MiActionProperties actionProperties) {
		super(modelName, spec, false, "com.zalralix.client.command.revert", paneState, actionProperties);
		paneState.addDirtyStateListener(this);
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateZalralix> paneStatePtr = getPaneState();
		if(!paneStatePtr.isDefined()) {
			return false;
		}
		final McPaneStateZalralix paneState = paneStatePtr.get();
		if ( paneState.isDirty() && !paneState.isWaiting() && McRevertHandler.isInAllowedRevertContext() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiKey getIconName() {
		return MeActionIcons.REVERT.getIcon();
	}

	@Override
	public void dirtyStateChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}

	@Override
	public void enabledChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}

	@Override
	protected void execute(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		if ( isConfirmed(paneState) ) {
			paneState.revert(true, true);
			// The pending undo command is submitted only after a confirmed revert; a cancelled
			// dialog submits nothing.
			paneState.getUndoManager().submitPendingCommand();
		}
	}

	private boolean isConfirmed(final McPaneStateZalralix paneState) { // Returns whether it's ok to revert
		final boolean result;

		if ( !isModalDialogShown ) {

			// A pane that is dirty but has not been edited reverts without asking.
			if ( paneState.hasBeenEdited() ) {
				isModalDialogShown = true;
				result = paneState.showConfirmationDialogForRevert();
				// Focus is refreshed after the modal dialog closes, whichever answer was given.
				paneState.refreshFocusInWs();
				isModalDialogShown = false;
			} else {
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}
}
