/*
 * Before a row-limit request runs, this applies the new page size to the pane's search handler.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McSetPagingRowLimitPreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateCommonTable paneState;
	private final int newLimit;
	private final boolean isSelectionByKeyboard;

	McSetPagingRowLimitPreRunnable(McPaneStateCommonTable paneState, int newLimit, boolean isSelectionByKeyboard)
	{
		this.paneState = paneState;
		this.newLimit = newLimit;
		this.isSelectionByKeyboard = isSelectionByKeyboard;
	}

	@Override
	public void run()
	{
		this.paneState.getPaneSearchHandler().updatePageSize(newLimit, true);
		// Focus moves to the saved focus candidate only when the limit was not chosen by keyboard.
		if (!isSelectionByKeyboard) {
			this.paneState.requestFocusToSavedFocusCandidate();
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.paneState.getTitle().asString());
		sb.append(" update paging row limit to: ");
		// For a pane titled Orders and a limit of 100, this gives "Orders update paging row limit
		// to: 100".
		sb.append(this.newLimit);
		return sb.toString();
	}
}
