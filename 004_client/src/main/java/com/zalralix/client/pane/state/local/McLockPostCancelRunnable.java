/*
 * Restores the pane on the UI thread after a lock request is cancelled. The constructor stores
 * each listed field's old GUI value for the current row. run then refreshes the search if the pane
 * is refreshing after a record change. If the key record is still the same, it reverts those
 * fields, and otherwise it resets the whole pane. It then cancels the pending undo command and
 * redraws the dirty border.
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

final class McLockPostCancelRunnable extends McAbstractPostRunnable implements MiRequestRunner.MiRunnable {

	private final MiMap<MiPaneFieldState, MiGuiValue<?>> fieldValueMap;
	private final MiPaneFieldState editedField;

	McLockPostCancelRunnable(MiPaneFieldState editedField, MiList<MiPaneFieldState> fieldList, McPaneStateZalralix paneState)
	{
		super(paneState, fieldList);
		// The old values are taken when the runnable is created, so revertFieldValues later
		// restores the values from before the edit, not later ones.
		this.fieldValueMap = McTypeSafe.createHashMap();
		this.editedField = editedField;
		MiOpt<Integer> currentRow = paneState.getCurrentRow();
		// The current row must be defined here because the old values are read for that row;
		// getCurrentRow asserts the same thing when values are reverted.
		McAssert.assertDefined(currentRow, "The current row should be defined.");
		for (MiPaneFieldState field : fieldList) {
			this.fieldValueMap.put(field, field.getOldValueAsGuiValue(currentRow.get()));
		}
	}

	@Override
	public void run()
	{
		// syncExec runs the GUI work on the display thread and makes the runner thread wait until
		// it is done, so the pane is restored before the runner goes on.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run()
			{
				McPaneStateZalralix paneState = getPaneState();
				refreshAfterRecordHasChanged(paneState);

				if (isSameKeyRecord()) {
					revertFieldValues();
					if (paneState.hasFocus()) {
						paneState.requestFocusToField(McLockPostCancelRunnable.this.editedField);
					}
				} else {
					resetPane(paneState);
				}

				paneState.getUndoManager().cancelPendingCommand();
				paneState.refreshDirtyBorderInGui();
			}
		});
	}

	private void refreshAfterRecordHasChanged(McPaneStateZalralix paneState)
	{
		if (paneState.isRefreshingAfterRecordHasChanged()) {
			paneState.getPaneSearchHandler().refreshNonCancelable();
		}
	}

	void revertFieldValues()
	{
		for (Map.Entry<MiPaneFieldState, MiGuiValue<?>> element : fieldValueMap.entrySetTS()) {
			MiPaneFieldState fieldState = element.getKey();
			MiGuiValue<?> oldValue = element.getValue();
			// Only fields whose current value differs from the stored old value are written back;
			// unchanged fields are left alone.
			if (!fieldState.getValue(getCurrentRow()).equals(oldValue)) {
				fieldState.setNewValueFromPane(oldValue, true, false);
			}
		}
	}

	private int getCurrentRow()
	{
		MiOpt<Integer> currentRow = getPaneState().getCurrentRow();
		McAssert.assertDefined(currentRow, "The current row should be defined.");
		return currentRow.get();
	}

	private static void resetPane(McPaneStateZalralix paneState)
	{
		paneState.resetNewValues();
		paneState.refreshDataInGui();
		paneState.resetDirtyState(true);
	}

	@Override
	public String toString()
	{
		return "Post cancel for lock request runner";
	}

}
