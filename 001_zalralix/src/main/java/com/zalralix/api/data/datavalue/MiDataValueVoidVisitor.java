/*
 * Has the same cases as MiDataValueVisitor but returns nothing and may throw the checked exception
 * type E, which acceptVoid passes on to its caller.
 */
package com.zalralix.api.data.datavalue;

public interface MiDataValueVoidVisitor<E extends Throwable> {

	void visitString(McStringDataValue value) throws E;

	void visitBoolean(McBooleanDataValue value) throws E;

	void visitInteger(McIntegerDataValue value) throws E;

	void visitReal(McRealDataValue value) throws E;

	void visitAmount(McAmountDataValue value) throws E;

	void visitDate(McDateDataValue value) throws E;

	void visitTime(McTimeDataValue value) throws E;

	void visitPopup(McPopupDataValue value) throws E;

	void visitDataMap(McDataMapDataValue value) throws E;
}
