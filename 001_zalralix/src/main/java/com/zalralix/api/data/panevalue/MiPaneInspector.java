package com.zalralix.api.data.panevalue;

import java.util.List;

import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Reads the rows of a pane value.
 */
public interface MiPaneInspector {

	enum MeResponseType {
		ROWS,
		/** The rows after a row was added. */
		ADDED_ROW
	}

	MeResponseType getResponseType();

	List<MiRecordInspector> allRecords();

	/**
	 * The field's value in the row with the given (absolute) number, none outside the rows held.
	 */
	MiOpt<McDataValue> getFieldValue(MiKey fieldName, int row);
}
