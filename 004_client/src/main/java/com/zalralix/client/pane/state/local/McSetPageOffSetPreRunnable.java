/*
 * Request-runner step that, when run, pushes a transient focus strategy onto the pane targeting
 * model index offset + row. For example, an offset of 50 and a row of 3 focus index 53.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.McModelIndex;

final class McSetPageOffSetPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	private final int offset;
	private final int row;

	McSetPageOffSetPreRunnable(
		final McPaneStateZalralix paneStateToUse,
		final int offsetToUse,
		final int rowToUse) {
		paneState = paneStateToUse;
		offset = offsetToUse;
		row = rowToUse;
	}


	@Override
	public void run() {
		paneState.pushTransientFocusStrategySpecificRow(McModelIndex.create(offset+row));
	}

	@Override
	public String toString() {
		return "push trasient focus strategy on specific row.";
	}

}
