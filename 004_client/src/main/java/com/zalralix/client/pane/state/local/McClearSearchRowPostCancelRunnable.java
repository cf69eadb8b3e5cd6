package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

import org.eclipse.ui.PlatformUI;

/* The search row was cleared before the refresh was cancelled: the GUI is told so that it shows the cleared row. */
final class McClearSearchRowPostCancelRunnable implements MiRequestRunner.MiRunnable {
	private final McPaneStateZalralix paneState;

	McClearSearchRowPostCancelRunnable(final McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				paneState.restrictionUpdated();
			}
		});
	}
}
