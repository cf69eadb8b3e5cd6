/*
 * Has one method per data value kind, each returning an R; a value's accept calls the method for
 * its own kind, so callers branch without instanceof checks.
 */
package com.zalralix.api.data.datavalue;

public interface MiDataValueVisitor<R> {

	R visitString(McStringDataValue value);

	R visitBoolean(McBooleanDataValue value);

	R visitInteger(McIntegerDataValue value);

	R visitReal(McRealDataValue value);

	R visitAmount(McAmountDataValue value);

	R visitDate(McDateDataValue value);

	R visitTime(McTimeDataValue value);

	R visitPopup(McPopupDataValue value);

	R visitDataMap(McDataMapDataValue value);
}
