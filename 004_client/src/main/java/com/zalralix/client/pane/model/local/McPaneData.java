/*
 * Holds a pane's data as one pane value plus the selected row, starting empty with no selection.
 * Row counts, records, restrictions and restore data are read straight from the current pane
 * value. That value is either replaced whole or patched with newly fetched rows.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

final class McPaneData implements MiBasicDataSetDescriptor {

	private final int fieldCount;
	private MiOpt<Integer> currentRowIndex;
	private MiPaneValue paneValue;

	McPaneData(final int fieldCount) {
		this.fieldCount = fieldCount;
		this.paneValue = McEmptyPaneValue.getInstance();
		this.currentRowIndex = McOpt.none();
	}

	MiOpt<McDataValue> getCellValue(final MiKey fieldName, final int rowIndex) {
		return this.paneValue.getFieldValue(fieldName, rowIndex);
	}

	boolean hasData() {
		return !this.paneValue.isUnseeded();
	}

	// Replaces all data with the new pane value.
	void updateAllData(final MiPaneValue newPaneValue) {
		this.paneValue = newPaneValue;
	}

	// Patch is for retrieving new rows
	void patchRowData(final MiPaneValue newPaneValue) {
		// Before any data is loaded there is nothing to patch, so the incoming value simply
		// becomes the data. Otherwise it is merged into the existing value in place.
		if(this.paneValue.isUnseeded()) {
			this.paneValue = newPaneValue;
		} else {
			this.paneValue.patchWith(newPaneValue);
		}
	}

	@Override
	public int getRowCount() {
		return this.paneValue.getRowCount();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return this.paneValue.getTotalRowCount();
	}

	@Override
	public int getRowOffset() {
		return this.paneValue.getRowOffset();
	}

	public MiOpt<Integer> getCurrentRow() {
		return this.currentRowIndex;
	}

	void setCurrentRowNumber(final MiOpt<Integer> newCurrentRowIndex) {
		// -1 selects the last row
		if(newCurrentRowIndex.isDefined() && newCurrentRowIndex.get().intValue() == -1) {
			this.currentRowIndex = McOpt.opt(this.paneValue.getRowCount() - 1);
		} else {
			this.currentRowIndex = newCurrentRowIndex;
		}

	}

	MiPaneValue asPaneValue() {
		return this.paneValue;
	}

	@Override
	public MiRecordValue getRecord(final int index) {
		return this.paneValue.getRecord(index);
	}

	@Override
	public MiOpt<MiRestriction> getRestriction(final MiOpt<Integer> row) {
		return this.paneValue.getRestriction(row);
	}

	@Override
	public MiRestoreData getRestoreData(final MiOpt<Integer> row) {
		return this.paneValue.getRestoreData(row);
	}

	public McPaneData deepCopy() {
		final McPaneData copy = new McPaneData(this.fieldCount);
		copy.paneValue = this.paneValue.deepCopy();
		// The pane value is deep-copied, so changing the copy's data leaves this one untouched.
		// The row index option is shared as it is.
		copy.currentRowIndex = this.currentRowIndex;
		return copy;
	}

}
