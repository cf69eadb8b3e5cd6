/*
 * Finalize step of the edit request runner that clears the pane's edit-request-in-progress flag,
 * which McEditPreRunnable sets; the incoming edge is ignored.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McEditFinalizeRunnable implements MiRequestRunner.MiRunnableFinalize {

	private final McPaneStateZalralix paneState;

	McEditFinalizeRunnable(final McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void run(final MiRequestRunner.MeIngoingEdge edge) {
		paneState.setEditRequestInProgress(false);
	}

	@Override
	public String toString() {
		return "Finalize for the edit request runner";
	}


}
