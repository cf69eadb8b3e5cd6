/*
 * Undoes a paging-offset change after its request is cancelled. The search handler's page offset
 * is set back to the value given to the constructor.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McSetPagingOffsetPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateCommonTable paneState;
	private final int originalPagingOffsetValue;

	McSetPagingOffsetPostCancelRunnable(McPaneStateCommonTable paneState, int pagingOffsetValue)
	{
		this.paneState = paneState;
		this.originalPagingOffsetValue = pagingOffsetValue;
	}

	@Override
	public void run()
	{
		this.paneState.getPaneSearchHandler().setPageOffset(this.originalPagingOffsetValue);
		// Removes the transient focus strategy that McSetPagingOffSetPreRunnable pushed, so a
		// cancelled request leaves no row focus target behind.
		this.paneState.removeTransientFocusStrategy();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.paneState.getTitle().asString());
		sb.append(" Set paging offset to: ");
		sb.append(this.originalPagingOffsetValue);
		return sb.toString();
	}
}
