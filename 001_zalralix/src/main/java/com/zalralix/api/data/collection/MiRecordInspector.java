package com.zalralix.api.data.collection;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Reads the field values of one record.
 */
public interface MiRecordInspector {

	/**
	 * The value of the field; fails when the record has no such field.
	 */
	McDataValue getVal(MiKey fieldName);

	MiOpt<McDataValue> getValOpt(MiKey fieldName);
}
