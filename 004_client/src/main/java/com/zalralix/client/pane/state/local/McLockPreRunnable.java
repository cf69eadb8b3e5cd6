/*
 * Pre step of a lock request: it sets the pane state's edit-request-in-progress flag to true, and
 * McLockFinalizeRunnable clears the flag again.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McLockPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McLockPreRunnable(McPaneStateZalralix paneState)
	{
		this.paneState = paneState;
	}

	@Override
	public void run()
	{
		this.paneState.setEditRequestInProgress(true);
	}

	@Override
	public String toString()
	{
		return "SetTableNavigationAllowedState = false";
	}

}
