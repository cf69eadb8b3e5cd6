/*
 * Holds pending edits as an insertion-ordered, synchronized map of buffer rows keyed by
 * identifier, where each row targets one model row of the main table. Several edits of the same
 * model row can pile up, so lookups scan in insertion order for the oldest matching row, or over a
 * reversed snapshot for the newest. update() re-resolves every row's model index against the main
 * table and drops rows whose record has disappeared. getPreviousValuesMap rebuilds the values a
 * row showed before its newest edit, from the edit below it or from the main table.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiDeque;
import com.zalralix.util.typesafe.MiList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class McBufferTable {
	/**
	 * LinkedHashMap keeps insertion order, which the first/last lookups depend on; synchronizedMap
	 * only guards single calls, so every iteration below holds the map's own lock.
	 */
	private final Map<MiIdentifier, MiBufferTableRow> rows = Collections.synchronizedMap(new LinkedHashMap<MiIdentifier, MiBufferTableRow>());
	private final MiMainTable mainTable;

	McBufferTable(MiMainTable mainTable) {
		this.mainTable = mainTable;
	}

	/**
	 * Only builds the row; it is not buffered until the caller passes it to addRow with an
	 * identifier.
	 */
	MiBufferTableRow createUpdateRow(MiDataValueMap pk, MiModelIndex modelRow, MiDataValueMap newValueMap) {
		return McBufferTableRow.createUpdateRow(pk, modelRow, mainTable, newValueMap);
	}

	/**
	 * Putting an identifier that is already present replaces its row but keeps its old position in
	 * the insertion order.
	 */
	void addRow(MiIdentifier id, MiBufferTableRow row) {
		rows.put(id, row);
	}

	void removeRow(MiIdentifier id) {
		rows.remove(id);
	}

	boolean contains(MiModelIndex row) {
		synchronized (rows) {
			for (MiBufferTableRow bufferRow : rows.values()) {
				if (bufferRow.getModelRow().equalsTS(row)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Reads from the newest edit of the row only; a row with no buffered edit yields none rather
	 * than the main table's value.
	 */
	MiOpt<McDataValue> getValue(MiKey fieldName, MiModelIndex modelRow) {
		MiOpt<MiBufferTableRow> bufferRow = getLastBufferRowOpt(modelRow);
		if (bufferRow.isDefined()) {
			return bufferRow.get().getValue(fieldName);
		}
		return McOpt.none();
	}

	/**
	 * Fails through the assertion when the row has no buffered edit.
	 */
	private MiBufferTableRow getLastBufferRow(MiModelIndex modelRow) {
		MiOpt<MiBufferTableRow> bufferRowOpt = getLastBufferRowOpt(modelRow);
		McAssert.assertDefined(bufferRowOpt, "Row with index {} is not found in the buffer table.", modelRow);
		return bufferRowOpt.get();
	}

	private MiOpt<MiBufferTableRow> getLastBufferRowOpt(MiModelIndex modelRow) {
		for (MiBufferTableRow bufferRow : rowsReversed()) {
			if (bufferRow.getModelRow().equalsTS(modelRow)) {
				return McOpt.opt(bufferRow);
			}
		}
		return McOpt.none();
	}

	/**
	 * Copies the rows newest-first into a fresh deque under the lock, so callers iterate a
	 * snapshot without holding the lock.
	 */
	private Iterable<MiBufferTableRow> rowsReversed() {
		MiDeque<MiBufferTableRow> result = McTypeSafe.createLinkedDeque();
		synchronized (rows) {
			for (MiBufferTableRow bufferRow : rows.values()) {
				result.addFirst(bufferRow);
			}
		}
		return result;
	}


	/**
	 * Oldest edit of the row; throws McError when none matches.
	 */
	private MiBufferTableRow getFirstBufferRow(MiModelIndex modelRow) {
		synchronized (rows) {
			for (MiBufferTableRow bufferRow : rows.values()) {
				if (bufferRow.getModelRow().equalsTS(modelRow)) {
					return bufferRow;
				}
			}
		}
		throw McError.create("Row with index " + modelRow + " is not found in the buffer table.");
	}

	/**
	 * Keys are collected first and removed after the loop, since removing from the map while
	 * iterating its entry set would fail; both steps run under the lock.
	 */
	void update() {
		MiList<MiIdentifier> rowsToRemove = McTypeSafe.arrayList();
		synchronized (rows) {
			for (Map.Entry<MiIdentifier, MiBufferTableRow> entry : rows.entrySet()) {
				MiBufferTableRow bufferRow = entry.getValue();
				if (bufferRow.isReferencedRowInMainTable()) {
					bufferRow.updateModelRow();
				} else {
					rowsToRemove.add(entry.getKey());
				}
			}
			removeRowsNoLongerInMainTable(rowsToRemove);
		}
	}

	private void removeRowsNoLongerInMainTable(MiList<MiIdentifier> rowsToRemove) {
		for (MiIdentifier identifier : rowsToRemove) {
			rows.remove(identifier);
		}
	}

	MiDataValueMap getFirstUpdateMap(MiModelIndex modelRow) {
		return getFirstBufferRow(modelRow).getUpdateMap();
	}

	MiDataValueMap getLastUpdateMap(MiModelIndex modelRow) {
		return getLastBufferRow(modelRow).getUpdateMap();
	}

	void clear() {
		rows.clear();
	}

	/**
	 * Example: edits {A:1} then {A:2, B:3} on one row; the newest match gives fields {A, B}, the
	 * second match gives A=1 and B from that row's own fallback to the main table. With a single
	 * match, the values come from the main table, and with none the map is empty.
	 */
	MiDataValueMap getPreviousValuesMap(MiModelIndex modelRow) {
		int match = 0;
		McDataValueMap result = new McDataValueMap();
		MiCollection<MiKey> submittedFields = McTypeSafe.emptySet();
		for (MiBufferTableRow bufferRow : rowsReversed()) {
			if (bufferRow.getModelRow().equalsTS(modelRow)) {
				match++;
				if (match == 1) {
					submittedFields = bufferRow.getUpdateMap().keySetTS();
				} else if (match == 2) {
					for (MiKey fieldName : submittedFields) {
						// The second-newest edit must yield a value for every field of the newest
						// edit, because get() is taken unchecked.
						result.put(fieldName, bufferRow.getValue(fieldName).get());
					}
					break;
				}
			}
		}
		if (match == 1) {
			for (MiKey fieldName : submittedFields) {
				result.put(fieldName, mainTable.getValue(fieldName, modelRow).get());
			}
		}
		return result;
	}

	boolean isEmpty() {
		return rows.isEmpty();
	}
}
