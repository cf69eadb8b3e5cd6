package com.zalralix.expression.formatters;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;

/**
 * Turns a value into the text shown for it.
 */
public interface MiDataValueToStringFormatter {

	<T extends McDataValue> McStringDataValue format(T dataValue);
}
