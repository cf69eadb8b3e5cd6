/*
 * Stateless singleton type for dates. It supplies the null date, parsing of non-empty text through
 * McDateDataValue, and dispatch to visitDate. readResolve returns the singleton, so
 * deserialization yields the same instance.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;

public final class McDateDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McDateDataType INSTANCE = new McDateDataType();

	private McDateDataType() {
		super(MeType.DATE);
	}

	public static McDateDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McDateDataValue.getNull();
	}

	/**
	 * A date has no zero: the null date stands for it.
	 */
	@Override
	public McDataValue getZeroValue() {
		return McDateDataValue.getNull();
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		// Only reached for non-empty text; the base class maps null or empty text to the null
		// date.
		return McDateDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitDate(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
