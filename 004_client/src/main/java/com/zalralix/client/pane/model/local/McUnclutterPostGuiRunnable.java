package com.zalralix.client.pane.model.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

/* After an unclutter (submit or revert of the pending edits) the pane state is clean again. */
final class McUnclutterPostGuiRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneModelStateCallbackManager stateCallbackManager;

	McUnclutterPostGuiRunnable(final McPaneModelStateCallbackManager stateCallbackManager) {
		this.stateCallbackManager = stateCallbackManager;
	}

	@Override
	public void run() {
		// The request runner's thread: the clean state shows in the GUI
		PlatformUI.getWorkbench().getDisplay().syncExec(stateCallbackManager::makeClean);
	}

	@Override
	public String toString() {
		return "Unclutter";
	}
}
