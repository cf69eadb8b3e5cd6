package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * The record a pane showed at a row before a read, so the server can find it again in the new data.
 */
public final class McDefaultRestoreData implements MiRestoreData {

	private static final long serialVersionUID = 1L;

	private final MiOpt<Integer> row;
	private final MiOpt<MiRecordValue> record;

	private McDefaultRestoreData(final MiOpt<Integer> row, final MiOpt<MiRecordValue> record) {
		this.row = row;
		this.record = record;
	}

	/** Undefined when the row is not among the rows the pane value holds. */
	public static McDefaultRestoreData create(final MiPaneValue paneValue, final MiOpt<Integer> row) {
		if(row.isDefined()) {
			final int index = row.get() - paneValue.getRowOffset();
			if(index >= 0 && index < paneValue.getRowCount()) {
				return new McDefaultRestoreData(row, McOpt.opt(paneValue.getRecord(row.get())));
			}
		}
		return new McDefaultRestoreData(McOpt.none(), McOpt.none());
	}

	public MiOpt<Integer> getRow() {
		return this.row;
	}

	public MiOpt<MiRecordValue> getRecord() {
		return this.record;
	}

	@Override
	public boolean isDefined() {
		return this.record.isDefined();
	}
}
