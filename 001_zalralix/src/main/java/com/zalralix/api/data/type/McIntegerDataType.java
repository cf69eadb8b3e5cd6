/*
 * Stateless singleton type for integers. It supplies the null integer, a zero of 0, parsing of
 * non-empty text through McIntegerDataValue, and dispatch to visitInteger. readResolve returns the
 * singleton after deserialization.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;

public final class McIntegerDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McIntegerDataType INSTANCE = new McIntegerDataType();

	private McIntegerDataType() {
		super(MeType.INTEGER);
	}

	public static McIntegerDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McIntegerDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		// Zero is the integer 0, not the null value.
		return McIntegerDataValue.create(0);
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McIntegerDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitInteger(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
