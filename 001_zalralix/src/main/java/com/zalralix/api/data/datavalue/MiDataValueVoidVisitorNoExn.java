/*
 * Has the same cases as the other visitors, with no result and no checked exception, for callers
 * that only act on each value.
 */
package com.zalralix.api.data.datavalue;

public interface MiDataValueVoidVisitorNoExn {

	void visitString(McStringDataValue value);

	void visitBoolean(McBooleanDataValue value);

	void visitInteger(McIntegerDataValue value);

	void visitReal(McRealDataValue value);

	void visitAmount(McAmountDataValue value);

	void visitDate(McDateDataValue value);

	void visitTime(McTimeDataValue value);

	void visitPopup(McPopupDataValue value);

	void visitDataMap(McDataMapDataValue value);
}
