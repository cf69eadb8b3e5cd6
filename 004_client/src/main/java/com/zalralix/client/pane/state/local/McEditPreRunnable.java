/*
 * Runner step that marks an edit request as in progress on the pane state; McEditFinalizeRunnable
 * clears the same flag.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McEditPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McEditPreRunnable(final McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void run() {
		paneState.setEditRequestInProgress(true);
	}

	@Override
	public String toString() {
		return "Pre GUI state for the edit request runner";
	}

}
