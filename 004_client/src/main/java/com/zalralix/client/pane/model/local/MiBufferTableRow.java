package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * A row held in the buffer table. The append, insert and specific flags tell how it maps onto a
 * row of the main table.
 */
public interface MiBufferTableRow {
	MiOpt<McDataValue> getValue(MiKey field);

	// append row is true if the row corresponds to a new row inserted in the main
	// table with nr larger than the current number of rows in the main table
	boolean isAppendRow();

	// insert row is true if the row corresponds to a new row inserted in the main
	// table recently
	boolean isInsertRow();

	// specific row is true if the row corresponds to a specific position in the main table.
	boolean isSpecificRow();

	MiDataValueMap getUpdateMap();

	MiModelIndex getModelRow();

	void updateModelRow();

	boolean isReferencedRowInMainTable();
}
