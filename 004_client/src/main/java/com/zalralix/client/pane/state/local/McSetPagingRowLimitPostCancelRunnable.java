/*
 * After a row-limit request is cancelled, this puts the page-size drop-down back to the old limit.
 * The update runs through syncExec on the display thread, and the runner thread waits until the
 * widget has been updated.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

final class McSetPagingRowLimitPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateCommonTable paneState;
	private final int oldLimit;

	McSetPagingRowLimitPostCancelRunnable(McPaneStateCommonTable paneState, int oldLimit)
	{
		this.paneState = paneState;
		this.oldLimit = oldLimit;
	}

	@Override
	public void run()
	{
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run()
			{
				McSetPagingRowLimitPostCancelRunnable.this.paneState.updatePageDropDownInGui(McSetPagingRowLimitPostCancelRunnable.this.oldLimit);
			}
		});
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.paneState.getTitle().asString());
		sb.append(" update paging row limit to: ");
		sb.append(this.oldLimit);
		return sb.toString();
	}
}
