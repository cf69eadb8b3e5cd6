/*
 * Read access to a pane's main table: cell values by field and model row, each field's empty
 * value, the field list, a lookup by primary key and the row count.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiMainTable {

	MiOpt<McDataValue> getValue(MiKey field, MiModelIndex tableRow);

	MiOpt<McDataValue> getEmptyValue(MiKey field);

	MiList<MiPaneFieldModel> getFields();

	MiOpt<MiModelIndex> findModelIndex(MiDataValueMap primaryKey);

	int getRowCount();
}
