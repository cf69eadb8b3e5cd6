/*
 * Undoes a row navigation after its request was cancelled, on the SWT display thread through
 * syncExec, so the calling thread waits until it is done. Focus moves back to the previous column
 * unless error handling already moved it. Then the GUI table is either refreshed with setNewValues
 * for the original row or reverted to the earlier row. Last, the transient focus strategy is
 * dropped and the pending undo command is cancelled.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.ui.PlatformUI;

final class McNavigateToRowPostCancelRunnable extends McAbstractSubmitPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final MiOpt<MiPaneFieldState> originalColumn;
	private final MiOpt<Integer> originalRow;
	private final boolean hasBeenEdited;

	McNavigateToRowPostCancelRunnable(final McPaneStateZalralix paneState, final MiOpt<MiPaneFieldState> previousColumn, final MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> deltaMap,
			final MiOpt<Integer> currentRow, final boolean hasBeenEdited) {
		super(paneState, McOpt.opt(deltaMap));
		this.originalColumn = previousColumn;
		this.originalRow = currentRow;
		this.hasBeenEdited = hasBeenEdited;
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				revertCurrentColumn();
				revertGuiTable();
				paneState.removeTransientFocusStrategy();
				paneState.getUndoManager().cancelPendingCommand();
			}
		});
	}

	private void revertCurrentColumn() {
		if (!paneState.isFocusChangedByErrorHandling() && this.originalColumn.isDefined()) {
			paneState.setFocusCandidate(this.originalColumn.get());
		}
	}

	private void revertGuiTable() {
		// The check-error path is taken only when a delta map was passed and the pane is still on
		// the row it had before; for example, originalRow 3 and current row 3 refreshes the
		// values, while a current row of 5 reverts the row instead.
		if (deltaMap.isDefined() && isCheckErrorForThisRow()) {
			handleCheckErrorRow();
		} else {
			revertCurrentRow();
		}

		paneState.requestFocusToDirtyPane();
	}

	private boolean isCheckErrorForThisRow() {
		return originalRow.equals(paneState.getCurrentRow());
	}

	private void handleCheckErrorRow() {
		setNewValues();
		refreshGui();
	}

	private void refreshGui() {
		paneState.setCurrentRowByModel();
		paneState.refreshDataInGui();
		paneState.refreshDirtyBorderInGui();
	}

	private void revertCurrentRow() {
		// Nothing is reverted while the pane is handling a check error.
		if (!paneState.isHandlingCheckError()) {
			if (hasBeenEdited) {
				// When the row was edited, it is set back locally to originalRow and the original
				// column; originalRow must be defined in this case, or get() is called on an empty
				// option.
				paneState.setCurrentRowLocally(this.originalRow.get(), this.originalColumn);
			} else {
				paneState.setCurrentRowByModel();
			}
			paneState.updateCurrentRowInGui();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(paneState.getTitle().asString());
		sb.append(" revert current row.");
		return sb.toString();
	}
}
