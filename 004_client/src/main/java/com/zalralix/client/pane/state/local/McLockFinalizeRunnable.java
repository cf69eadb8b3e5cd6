/*
 * Finalize step of a request runner: it clears the pane state's edit-request-in-progress flag,
 * which McLockPreRunnable sets to true, and it ignores the ingoing edge it is given.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McLockFinalizeRunnable implements MiRequestRunner.MiRunnableFinalize {

	private final McPaneStateZalralix paneState;

	McLockFinalizeRunnable(McPaneStateZalralix paneState)
	{
		this.paneState = paneState;
	}

	public void run(MiRequestRunner.MeIngoingEdge edge)
	{
		this.paneState.setEditRequestInProgress(false);
	}

	@Override
	public String toString()
	{
		return "SetTableNavigationAllowedState = true";
	}

}
