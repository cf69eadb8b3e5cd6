package com.zalralix.api.data.type;

import java.io.Serializable;

import com.zalralix.api.data.datavalue.McDataValue;

/**
 * The type of a data value: its kind, its null and zero values and the parser of its text form.
 */
public interface MiDataType extends Serializable {

	enum MeType {
		STRING, BOOLEAN, INTEGER, REAL, AMOUNT, DATE, TIME, POPUP, DATA_MAP
	}

	MeType getType();

	boolean isType(MeType type);

	/**
	 * True when both types are of the same kind, e.g. two string types of different lengths.
	 */
	boolean isSameKind(MiDataType other);

	McDataValue getNullValue();

	McDataValue getZeroValue();

	/**
	 * Reads a value from the text that {@link McDataValue#getAsString()} gives; an empty text is the
	 * null value.
	 */
	McDataValue parse(String text);

	<R, E extends Throwable> R accept(MiDataTypeVisitor<R, E> visitor) throws E;
}
