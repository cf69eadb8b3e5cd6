/*
 * When run, moves focus to the pane's search row, but only if the pane has no current row.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McFocusInSearchRowRunnable implements MiRequestRunner.MiRunnable {
	private final McPaneStateZalralix paneState;

	McFocusInSearchRowRunnable(McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void run() {
		if( paneState.getCurrentRow().isNone() ) {
			paneState.focusSearchRow();
		}
	}

}
