/*
 * Records a pane's state when a request is prepared and later checks whether it still holds. The
 * checks cover the key values at the original current row, the row count while the pane mode is
 * unchanged, the data partition offset, and, when old values were captured, each field value at
 * that row. On any mismatch it shows a notification on the UI thread, asks for focus and refuses
 * approval.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.Map;

import org.eclipse.ui.PlatformUI;

final class McPaneModelPrecondition implements MiRequestRunner.MiPrecondition {

	private final McPaneModelZalralix paneModel;

	private final MiOpt<MiDataValueMap> originalKeyFields;
	private final MiOpt<MiModelIndex> originalCurrentRow;
	private final int rowCount; // in data partition before network request was sent
	private final int rowOffset; // in data partition before network request was sent
	private final MePaneState paneMode;
	private final MiOpt<MiDataValueMap> originalOldValues;

	McPaneModelPrecondition(final McPaneModelZalralix paneModel, final MiOpt<MiDataValueMap> keyFields, final MiOpt<MiDataValueMap> oldValues,
			final MiOpt<MiModelIndex> originalCurrentRow,
			final int rowCount, final int rowOffset, final MePaneState paneMode) {
		this.paneModel = paneModel;
		this.originalKeyFields = keyFields;
		this.originalCurrentRow = originalCurrentRow;
		this.originalOldValues = oldValues;
		this.rowCount = rowCount;
		this.rowOffset = rowOffset;
		this.paneMode = paneMode;
	}

	@Override
	public boolean isApproved() {
		// && binds tighter than ||, so with no captured row everything passes at once, and
		// otherwise all three row checks must pass. For example, matching keys with a row count
		// that went from 10 to 11 in the same mode is rejected.
		final boolean isApproved = this.originalCurrentRow.isNone() || this.isCurrentRowAndRecordTheSame() && this.isRowCountTheSame() && this.isRowOffsetTheSame();
		if (!isApproved) {
			this.showNotificationOfChangedRecord();
			return false;
		}
		// Old values are compared only when captured. areOldValuesTheSame reads
		// originalCurrentRow, so old values are expected together with a captured row.
		if (this.originalOldValues.isDefined() && !this.areOldValuesTheSame()) {
			this.showNotificationOfChangedRecord();
			return false;
		}
		return true;
	}

	private boolean isCurrentRowAndRecordTheSame() {
		if (this.originalCurrentRow.isDefined()) {
			// Key values are re-read at the original row index. originalKeyFields is expected to
			// be defined whenever originalCurrentRow is.
			final MiDataValueMap newKeyFields = this.paneModel.getKeyFieldsDataValueMap(this.originalCurrentRow.get());
			return newKeyFields.isSameSetAs(this.originalKeyFields.get());
		}
		return true;
	}

	private boolean isRowCountTheSame() {
		// the row count is only compared when the pane mode is unchanged
		return (this.paneModel.getPaneMode() == this.paneMode) ? this.paneModel.getRowCount() == this.rowCount : true;
	}

	private boolean isRowOffsetTheSame() {
		// obs. this is the row offset of the data partition
		if (this.paneModel.getRowOffset() == this.rowOffset) {
			return true;
		}
		return false;
	}

	private boolean areOldValuesTheSame() {
		// Every captured field must still exist at the original row with an equal value; a field
		// that is now missing counts as changed.
		for (final Map.Entry<MiKey, McDataValue> entry : this.originalOldValues.get().entrySetTS()) {
			final MiKey fieldName = entry.getKey();
			final MiOpt<McDataValue> oldDataValue = this.paneModel.getValueInDataMap(fieldName, this.originalCurrentRow.get());
			if (oldDataValue.isNone() || !entry.getValue().equalsTS(oldDataValue.get())) {
				return false;
			}
		}
		return true;
	}

	private void showNotificationOfChangedRecord() {
		// syncExec runs the notification and the focus request on the UI thread and returns to the
		// caller after both have run.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				McPaneModelPrecondition.this.paneModel.showNotificationDialog(McClientText.preconditionRecordWasChanged(McPaneModelPrecondition.this.paneModel.getTitle()));
				McPaneModelPrecondition.this.paneModel.requestFocus();
			}
		});
	}

	@Override
	public String toString() {
		return "McPaneModelPrecondition";
	}

}
