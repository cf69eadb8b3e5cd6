/*
 * Runnable that, when run, only resets the pane state's refresh-after-record-changed status
 * through resetRefreshAfterRecordHasChanged.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McRefreshNonCancelablePostRunnable implements MiRequestRunner.MiRunnable {
	private final McPaneStateZalralix paneState;

	McRefreshNonCancelablePostRunnable(final McPaneStateZalralix paneState) {
		super();
		this.paneState = paneState;
	}

	@Override
	public void run() {
		paneState.resetRefreshAfterRecordHasChanged();
	}
}
