/*
 * Adapts the pane model to the main-table view. Cell values by field name and row, the field list,
 * the row count and lookup of a row by primary key are all forwarded to the pane model passed in
 * at construction. Only the empty value of a field is worked out here.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

final class McMainTable implements MiMainTable {

	private final McPaneModelZalralix paneModel;

	McMainTable(final McPaneModelZalralix paneModel) {
		this.paneModel = paneModel;
	}

	@Override
	public MiOpt<McDataValue> getValue(final MiKey fieldName, final MiModelIndex row) {
		// direct read from model index (row in pane)
		return paneModel.getValueInDataMap(fieldName, row);
	}

	@Override
	public MiOpt<McDataValue> getEmptyValue(final MiKey fieldName) {
		final MiOpt<MiFieldModel4Pane> fieldModel = this.paneModel.getFieldModel(fieldName);
		// A known field's empty value is its type's zero value, while an unknown field name yields
		// none rather than an error.
		return fieldModel.isDefined() ? McOpt.opt(fieldModel.get().getType().getZeroValue()) : McOpt.<McDataValue> none();
	}

	@Override
	public MiList<MiPaneFieldModel> getFields() {
		return this.paneModel.getFields();
	}

	@Override
	public MiOpt<MiModelIndex> findModelIndex(final MiDataValueMap primaryKey) {
		return paneModel.findRowFromKey(primaryKey);
	}

	@Override
	public int getRowCount() {
		return paneModel.getRowCount();
	}

}
