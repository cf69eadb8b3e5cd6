/*
 * Post-cancel step for a page-size change: it puts the pane's page-size drop-down back to the size
 * passed in at construction.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

final class McSetPageSizePostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	private final int oldSize;

	McSetPageSizePostCancelRunnable(
		final McPaneStateZalralix paneState,
		final int oldSize) {
		this.paneState = paneState;
		this.oldSize = oldSize;
	}

	@Override
	public void run() {
		// `syncExec` runs the widget update on the workbench display thread and blocks the runner
		// thread until that update has finished.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				paneState.updatePageDropDownInGui(oldSize);
			}
		});
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(paneState.getTitle().asString());
		sb.append(" update page size to: ");
		sb.append(oldSize);
		return sb.toString();
	}

}
