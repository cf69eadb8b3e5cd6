/*
 * Accepts the row picked in a search pane into the pane that opened it, through a foreign key. run
 * first executes the optional runnable, then needs a focus field in the original pane. When focus
 * is in the search row of a filter pane, the picked records become restrictions. Otherwise, if the
 * original pane is open and both panes have a current row, the mapped values are batch-edited into
 * the current record. The restriction check runs first, so it wins when both could apply.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.filter.MeTransferType;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

class McAcceptSearchRunnable implements Runnable {

	private final McPaneStateZalralix originalPaneState;
	private final McPaneStateZalralix searchPaneState;
	private final MiKey foreignKeyName;
	private final MiOpt<Runnable> doRunOpt;

	public McAcceptSearchRunnable(MiKey foreignKeyName, McPaneStateZalralix originalPaneState, McPaneStateZalralix searchPaneState, MiOpt<Runnable> doRunOpt) {
		this.foreignKeyName = foreignKeyName;
		this.originalPaneState = originalPaneState;
		this.searchPaneState = searchPaneState;
		this.doRunOpt = doRunOpt;
	}

	@Override
	public void run() {
		if (doRunOpt.isDefined()) { doRunOpt.get().run(); }
		MiOpt<MiPaneFieldState> focusFieldOpt = originalPaneState.getFocusCandidateAsPaneField();
		if (focusFieldOpt.isDefined()) {
			if (shouldTransferToRestrictions()) {
				transferValues(MeTransferType.RESTRICTION, focusFieldOpt.get());
			} else if (shouldTransferToValues()) {
				transferValues(MeTransferType.VALUE, focusFieldOpt.get());
			}
		}
	}

	private boolean shouldTransferToRestrictions() {
		return isFilterRestrictionSearch();
	}

	@SuppressWarnings("boxing")
	private boolean shouldTransferToValues() {
		// Both panes need a current row: the search pane's to supply the record and the original
		// pane's to receive the values.
		if (!originalPaneState.isClosed() && originalPaneState.getCurrentRow().isDefined() && searchPaneState.getCurrentRow().isDefined()) {
			return true;
		}
		return false;
	}

	private boolean isFilterRestrictionSearch() {
		if (originalPaneState.isFocusInSearchRow() && originalPaneState.isFilter()) {
			return true;
		} else {
			return false;
		}
	}

	private void transferValues(MeTransferType transferType, MiPaneFieldState focusField) {
		switch (transferType) {
		case VALUE:
			MiDataValueMap transferValues = getTransferValues();
			// An empty map means no record was resolved or nothing mapped, so no edit is issued.
			if (transferValues.size() > 0) {
				originalPaneState.batchEdit(focusField, transferValues, true, false);
			}
			break;
		case RESTRICTION:
			MiDataValueMap transferRestriction = getTransferRestriction(MeTransferType.RESTRICTION);
			if (transferRestriction.size() > 0) {
				originalPaneState.batchSetRestriction(focusField, transferRestriction);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Current search row, then model index, then record, then foreign-key mapping; if any step is
	 * undefined the EMPTY map is returned.
	 */
	private MiDataValueMap getTransferValues() {
		MiOpt<Integer> oRowIndex = searchPaneState.getCurrentRow();
		MiDataValueMap mapOfValues = McDataValueMap.EMPTY;
		if (oRowIndex.isDefined()) {
			MiOpt<MiModelIndex> modelIndex = searchPaneState.translateSortedRowToModelRow(oRowIndex.get());
			if (modelIndex.isDefined()) {
				MiRecordValue record = searchPaneState.getPaneModel().getRecordValue(modelIndex.get());
				mapOfValues = originalPaneState.getPaneModel().computeTransferredValuesUsingForeignKey(foreignKeyName, record, MeTransferType.VALUE);
				return mapOfValues;
			}
		}
		return mapOfValues;
	}

	@SuppressWarnings("boxing")
	private MiDataValueMap getTransferRestriction(MeTransferType transferType) {
		MiMap<Integer, MiRecordValue> recordsMap = McTypeSafe.<Integer, MiRecordValue> hashMap();
		MiOpt<McPaneStateForeignKeySearch> oForeignKeyPaneState = McTypeSafeAdapter.getAdapter(McPaneStateForeignKeySearch.class, searchPaneState);
		MiDataValueMap setOfValues = McDataValueMap.EMPTY;
		if (oForeignKeyPaneState.isDefined()) {
			MiList<Integer> selectedRows = oForeignKeyPaneState.get().getMultiSelectedRows();
			// Keys are positions in the selection list, not row numbers; a selected row that fails
			// to translate leaves a gap, e.g. selection [4,7,9] with 7 unresolved gives keys 0 and
			// 2.
			for (int j = 0; j < selectedRows.size(); j++) {
				MiOpt<MiModelIndex> modelIndex;
				modelIndex = searchPaneState.translateSortedRowToModelRow(selectedRows.get(j));
				if (modelIndex.isDefined()) {
					MiRecordValue record = searchPaneState.getPaneModel().getRecordValue(modelIndex.get());
					recordsMap.put(j, record);
				}
			}
			if (!selectedRows.isEmpty()) {
				// Once its records are collected, the foreign-key state's multi-selection is
				// cleared.
				oForeignKeyPaneState.get().getMultiSelectedRows().clear();
			} else {
				// No multi-selection: use the current row of the search pane
				MiOpt<Integer> oRowIndex = searchPaneState.getCurrentRow();
				if (oRowIndex.isDefined()) {
					MiOpt<MiModelIndex> modelIndex;
					modelIndex = searchPaneState.translateSortedRowToModelRow(oRowIndex.get());
					if (modelIndex.isDefined()) {
						MiRecordValue record = searchPaneState.getPaneModel().getRecordValue(modelIndex.get());
						recordsMap.put(0, record);

					}
				}
			}
			// Only resolved records are mapped; with none, EMPTY is returned and the caller skips
			// the restriction update.
			if (!recordsMap.isEmpty()) {
				setOfValues = originalPaneState.getPaneModel().computeMultipleValuesUsingForeignKey(foreignKeyName, recordsMap, transferType);
			}

		}
		return setOfValues;

	}
}
