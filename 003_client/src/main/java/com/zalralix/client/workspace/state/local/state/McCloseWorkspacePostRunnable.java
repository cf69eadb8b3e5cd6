/*
 * A request-runner step that closes the given workspace state on the SWT display thread, blocking
 * in syncExec until that close has finished.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

/**
 * Closes the workspace once the request it follows has been handled.
 */
final class McCloseWorkspacePostRunnable implements MiRequestRunner.MiRunnable {

	private final McWorkspaceState workspaceState;

	McCloseWorkspacePostRunnable(final McWorkspaceState workspaceState) {
		this.workspaceState = workspaceState;
	}

	@Override
	public void run() {
		// syncExec waits for the close, so any step after this one sees the workspace already
		// closed.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				McCloseWorkspacePostRunnable.this.workspaceState.close();
			}
		});
	}

	@Override
	public String toString() {
		return "Close workspace";
	}
}
