/*
 * Undoes a filter change after a cancelled request by restoring the search row values and the
 * earlier filter option, then announcing the change. The filter option and the restorer are taken
 * when the runnable is constructed, so what gets restored is the state at that moment.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;

import org.eclipse.ui.PlatformUI;

final class McApplyFilterPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	private final MiFilterOption originalFilterOption;
	private final McSearchRowRestorer searchRowRestorer;

	McApplyFilterPostCancelRunnable(McPaneStateZalralix paneState) {
		this.paneState = paneState;
		this.originalFilterOption = paneState.getOrInitFilter();
		this.searchRowRestorer = new McSearchRowRestorer(paneState);
	}

	@Override
	public void run() {
		// syncExec runs the three steps on the display thread and blocks the calling thread until
		// they finish; the option is reset before filterOptionChanged so listeners see the
		// restored value.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				McApplyFilterPostCancelRunnable.this.searchRowRestorer.restoreSearchRowValues();
				McApplyFilterPostCancelRunnable.this.paneState.getPaneSearchHandler().setFilterOption(McApplyFilterPostCancelRunnable.this.originalFilterOption);
				McApplyFilterPostCancelRunnable.this.paneState.filterOptionChanged();
			}
		});
	}
}
