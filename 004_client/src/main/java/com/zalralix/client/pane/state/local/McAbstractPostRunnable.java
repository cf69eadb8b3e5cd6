/*
 * Takes a snapshot of the pane's current row at construction: its index, its key field values and
 * its old visible field values. Later it tells whether that row still holds the same record,
 * judged either by key fields or by visible fields.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.util.function.Function;

abstract class McAbstractPostRunnable {

	private final McPaneStateZalralix paneState;
	private final MiOpt<Integer> originalCurrentRow;
	private final MiDataValueMap originalKeyFields;
	private final MiDataValueMap oldVisibleFields;

	/**
	 * Calls get() on both the current row and its model-row translation, so it expects a current
	 * row that maps to a model row.
	 */
	McAbstractPostRunnable(McPaneStateZalralix paneState, MiList<MiPaneFieldState> fieldList) {
		this.paneState = paneState;
		originalCurrentRow = paneState.getCurrentRow();
		MiModelIndex row = paneState.translateSortedRowToModelRow(originalCurrentRow.get()).get();
		originalKeyFields = paneState.getKeyFieldsDataValueMap(row);
		oldVisibleFields = paneState.getVisibleFieldsOldDataValueMap(row);
	}

	private boolean isSameRecord(MiDataValueMap oldDataValueMap, Function<MiModelIndex, MiDataValueMap> getNewDataValueMap) {
		final MiOpt<Integer> newCurrentRow = paneState.getCurrentRow();
		// A changed or missing current row index counts as a different record. For the same index,
		// the field map now at that row must hold the same set of entries as the snapshot. E.g.
		// row 3 before and row 3 now with equal key fields gives true, but if the record moved to
		// row 4 the result is false.
		if(newCurrentRow.isDefined() && newCurrentRow.equals(originalCurrentRow)) {
			final MiDataValueMap newKeyFields = getNewDataValueMap.apply(paneState.translateSortedRowToModelRow(originalCurrentRow.get()).get());
			return newKeyFields.isSameSetAs(oldDataValueMap);
		} else {
			return false;
		}
	}

	boolean isSameKeyRecord() {
		return isSameRecord(originalKeyFields, row -> paneState.getKeyFieldsDataValueMap(row));
	}

	boolean isSameVisibleRecord() {
		// Compares the snapshot's old visible values with the new visible values now at the row.
		return isSameRecord(oldVisibleFields, row -> paneState.getVisibleFieldsNewDataValueMap(row));
	}

	McPaneStateZalralix getPaneState() {
		return paneState;
	}

	MiOpt<Integer> getOriginalCurrentRow() {
		return originalCurrentRow;
	}


}
