/*
 * Buffered rows keep the main table, an optional primary key and the current model index. The only
 * concrete kind here is an update row that lays a map of new values over the main table's row. The
 * primary key lets the row find its record again when model indexes shift, through
 * isReferencedRowInMainTable and then updateModelRow.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

abstract class McBufferTableRow implements MiBufferTableRow {
	final MiMainTable mainTable;
	final MiOpt<MiDataValueMap> primaryKey;
	/**
	 * Not final because updateModelRow reassigns it after the main table's rows move.
	 */
	MiModelIndex modelRow;

	static McBufferTableRow createUpdateRow(MiDataValueMap primaryKey, MiModelIndex modelRow, MiMainTable mainTable, MiDataValueMap newValueMap) {
		return new McUpdateBufferTableRow(primaryKey, modelRow, mainTable, newValueMap);
	}

	/**
	 * Private, so only the nested subclasses can extend this class.
	 */
	private McBufferTableRow(MiOpt<MiDataValueMap> primaryKey, MiModelIndex modelRow, MiMainTable mainTable) {
		this.primaryKey = primaryKey;
		this.modelRow = modelRow;
		this.mainTable = mainTable;
	}

	@Override
	public MiModelIndex getModelRow() {
		return modelRow;
	}

	private static class McUpdateBufferTableRow extends McBufferTableRow {
		private final MiDataValueMap newValueMap;

		McUpdateBufferTableRow(MiDataValueMap primaryKey, MiModelIndex row, MiMainTable mainTable, MiDataValueMap newValueMap) {
			super(McOpt.opt(primaryKey), row, mainTable);
			this.newValueMap = newValueMap;
		}

		@Override
		public MiOpt<McDataValue> getValue(MiKey fieldName) {
			if (newValueMap.containsKeyTS(fieldName)) {
				return newValueMap.getOptTS(fieldName);
			}
			return mainTable.getValue(fieldName, modelRow);
		}

		@Override
		public boolean isAppendRow() {
			return false;
		}

		@Override
		public boolean isInsertRow() {
			return false;
		}

		@Override
		public boolean isReferencedRowInMainTable() {
			return mainTable.findModelIndex(primaryKey.get()).isDefined();
		}

		@Override
		public void updateModelRow() {
			MiOpt<MiModelIndex> modelIndex = mainTable.findModelIndex(primaryKey.get());
			modelRow = McModelIndex.create(modelIndex.get().asInt());
		}

		@Override
		public MiDataValueMap getUpdateMap() {
			return newValueMap;
		}

		@Override
		public boolean isSpecificRow() {
			return true;
		}

		@Override
		public String toString() {
			return "Model row: " + modelRow + " - " + newValueMap;
		}

	}

}
