/*
 * Runnable that restores a server sort's column and order in the GUI and then refreshes the pane's
 * data.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiKey;

import org.eclipse.ui.PlatformUI;

final class McPerformServerSortPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	private final McPaneStateServerSortHandler sortHandler;
	private final MeTableSortOrder sortOrder;
	private final MiKey columnName;

	McPerformServerSortPostCancelRunnable(McPaneStateServerSortHandler sortHandler, McPaneStateZalralix paneState) {
		this.sortHandler = sortHandler;
		// Order and column are read once here, so run restores the values held when this runnable
		// was built, not later ones.
		this.sortOrder = sortHandler.getGuiSortOrder();
		this.columnName = sortHandler.getSortColumnName();
		this.paneState = paneState;
	}

	@Override
	public void run() {
		// syncExec runs the block on the display thread and blocks this caller until it ends.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				sortHandler.setSortOrderAndColumn(sortOrder, columnName);
				paneState.refreshDataInGui();
			}
		});
	}


}
