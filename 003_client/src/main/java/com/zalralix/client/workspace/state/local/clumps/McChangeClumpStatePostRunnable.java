/*
 * Request-runner job that applies a new zoom state to one clump, running performStateChange on the
 * workbench display thread.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.workspace.common.MiWorkspace;

import org.eclipse.ui.PlatformUI;

final class McChangeClumpStatePostRunnable implements MiRequestRunner.MiRunnable {

	private final McWorkspaceClumpState clump;
	private final MiWorkspace.MeZoomState newState;

	McChangeClumpStatePostRunnable(McWorkspaceClumpState clump, MiWorkspace.MeZoomState newState) {
		this.clump = clump;
		this.newState = newState;
	}

	@Override
	public void run() {
		// syncExec blocks the runner thread until the state change has finished on the UI thread,
		// so later queued requests see the new state.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				clump.performStateChange(newState);
			}
		});
	}

	@Override
	public String toString() {
		return new StringBuilder("Change clump state to ").append(newState).toString();
	}

}
