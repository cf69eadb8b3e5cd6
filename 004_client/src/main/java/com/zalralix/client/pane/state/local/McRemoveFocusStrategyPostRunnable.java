package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

/**
 * This is the post gui state runnable that removes the transient focus strategy of the pane and resets the focus set by error handling.
 */
final class McRemoveFocusStrategyPostRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McRemoveFocusStrategyPostRunnable(final McPaneStateZalralix paneState) {
		super();
		this.paneState = paneState;
	}

	@Override
	public void run() {
		// Run this code on the SWT UI thread
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				paneState.removeTransientFocusStrategy();
				// The transient focus strategy is removed before the error-handling focus is
				// reset.
				paneState.resetFocusSetByErrorHandling();
			}
		});
	}

	@Override
	public String toString() {
		return "Post gui state - remove transient focus strategy.";
	}
}
