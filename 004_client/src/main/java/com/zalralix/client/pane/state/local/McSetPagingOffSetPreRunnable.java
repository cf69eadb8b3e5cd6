/*
 * Before a paging-offset request runs, this pushes a transient focus strategy that targets one
 * absolute model row on the table pane.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.McModelIndex;

final class McSetPagingOffSetPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateCommonTable paneState;
	private final int offset;
	private final int row;

	McSetPagingOffSetPreRunnable(McPaneStateCommonTable paneState, int offset, int row)
	{
		this.paneState = paneState;
		this.offset = offset;
		this.row = row;
	}

	@Override
	public void run()
	{
		// The model index is the page offset plus the row within the page; for example, offset 50
		// and row 3 give model index 53.
		paneState.pushTransientFocusStrategySpecificRow(McModelIndex.create(offset + row));
	}

	@Override
	public String toString()
	{
		return "push trasient focus strategy on specific row.";
	}

}
