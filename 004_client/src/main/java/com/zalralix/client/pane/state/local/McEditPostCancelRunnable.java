/*
 * Restores the pane after an edit request is cancelled. The constructor snapshots each listed
 * field's old value for the current row. Later, run hands a block to the workbench display's
 * syncExec, which waits until the UI thread has run it. If the record key is unchanged, fields
 * that now differ from the snapshot are set back and focus returns to the edited field. Otherwise
 * all new values and the dirty state are reset. Either way the pending undo command is cancelled
 * and the dirty border redrawn.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Map;

import org.eclipse.ui.PlatformUI;

final class McEditPostCancelRunnable extends McAbstractPostRunnable implements MiRequestRunner.MiRunnable {

	private final MiPaneFieldState editedField;
	private final MiMap<MiPaneFieldState, MiGuiValue<?>> fieldValueMap;

	McEditPostCancelRunnable(final MiPaneFieldState editedField, final MiList<MiPaneFieldState> fieldList, final McPaneStateZalralix paneState) {
		super(paneState, fieldList);
		fieldValueMap = McTypeSafe.createHashMap();
		this.editedField = editedField;
		final MiOpt<Integer> currentRow = paneState.getCurrentRow();
		// A current row must exist when the runnable is built, since the snapshot is read for that
		// row.
		McAssert.assertDefined(currentRow, "The current row should be defined.");
		for (final MiPaneFieldState field : fieldList) {
			fieldValueMap.put(field, field.getOldValueAsGuiValue(currentRow.get()));
		}

	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new java.lang.Runnable() {
			@Override
			public void run() {

				final McPaneStateZalralix paneState = getPaneState();

				// When the pane is refreshing after the record changed, a non-cancelable search
				// refresh runs before any values are compared.
				refreshAfterRecordHasChanged(paneState);

				if (isSameKeyRecord()) {
					revertFieldValues();
					if (paneState.hasFocus()) {
						paneState.requestFocusToField(editedField);
					}
				} else {
					resetPane(paneState);
				}
				paneState.getUndoManager().cancelPendingCommand();
				paneState.refreshDirtyBorderInGui();
			}
		});
	}

	private void refreshAfterRecordHasChanged(final McPaneStateZalralix paneState) {
		if (paneState.isRefreshingAfterRecordHasChanged()) {
			paneState.getPaneSearchHandler().refreshNonCancelable();
		}
	}

	void revertFieldValues() {
		for (final Map.Entry<MiPaneFieldState, MiGuiValue<?>> element : fieldValueMap.entrySetTS()) {
			final MiPaneFieldState fieldState = element.getKey();
			final MiGuiValue<?> oldValue = element.getValue();
			// Only fields whose current value differs from the snapshot are written back, so
			// unchanged fields receive no update.
			if (!fieldState.getValue(getCurrentRow()).equals(oldValue)) {
				fieldState.setNewValueFromPane(oldValue, true, false);
			}
		}
	}

	private int getCurrentRow() {
		final MiOpt<Integer> currentRow = getPaneState().getCurrentRow();
		McAssert.assertDefined(currentRow, "The current row should be defined.");
		return currentRow.get();
	}

	private static void resetPane(final McPaneStateZalralix paneState) {
		paneState.resetNewValues();
		paneState.refreshDataInGui();
		paneState.resetDirtyState(true);
	}

	@Override
	public String toString() {
		return "Post cancel for the edit request runner";
	}

}
