/*
 * Dispatches on the concrete data type with one visit method per kind. A type's accept calls the
 * method matching its own class, as the real, string and time types do. The visitor returns an R
 * and may throw an exception of type E.
 */
package com.zalralix.api.data.type;

public interface MiDataTypeVisitor<R, E extends Throwable> {

	R visitAmount(McAmountDataType type) throws E;

	R visitBoolean(McBooleanDataType type) throws E;

	R visitDate(McDateDataType type) throws E;

	R visitInteger(McIntegerDataType type) throws E;

	R visitReal(McRealDataType type) throws E;

	R visitString(McStringDataType type) throws E;

	R visitTime(McTimeDataType type) throws E;

	R visitPopup(McPopupDataType type) throws E;

	R visitDataMap(McDataMapDataType type) throws E;
}
