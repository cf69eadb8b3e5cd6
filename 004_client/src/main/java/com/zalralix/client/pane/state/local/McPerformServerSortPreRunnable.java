/*
 * Runnable that tells the pane state its sort column was updated, by calling sortColumnUpdated
 * when run.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McPerformServerSortPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McPerformServerSortPreRunnable(McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void run() {
		paneState.sortColumnUpdated();
	}

}
