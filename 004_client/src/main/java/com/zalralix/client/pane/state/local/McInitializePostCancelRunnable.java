/*
 * Request-runner task that restores a table pane's current row and column after an initialize is
 * cancelled. The current column is captured when the task is constructed. run later performs both
 * reverts on the display thread through syncExec, the row first and then the column.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiIdentifier;

import org.eclipse.ui.PlatformUI;

final class McInitializePostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateCommonTable paneState;
	private final MiIdentifier originalColumnKey;

	McInitializePostCancelRunnable(McPaneStateCommonTable paneState) {
		this.paneState = paneState;
		// The column is captured at construction, so the revert goes back to the column that was
		// current before the cancelled request.
		this.originalColumnKey = paneState.getCurrentColumn();
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				revertCurrentRow();
				revertCurrentColumn();
			}
		});
	}

	private void revertCurrentRow() {
		paneState.setCurrentRowByModel();
		paneState.updateCurrentRowInGui();
	}

	private void revertCurrentColumn() {
		if (paneState.hasFocus()) {
			// The column is restored only while the pane has focus; if error handling moved the
			// focus or no column was captured, the pane just requests focus instead.
			if (paneState.isFocusChangedByErrorHandling() || !originalColumnKey.isDefined()) {
				paneState.requestFocus();
			} else {
				paneState.setCurrentColumn(originalColumnKey, false);
			}
		}
	}

	@Override
	public String toString() {
		return "Cancel initialize";
	}
}
