/*
 * Wraps a Java int as a data value. parse and create build instances; comparison, hashing,
 * equality and the decimal text form use the int directly. One shared NULL instance is the null
 * integer, and readResolve restores it after deserialization.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McIntegerDataType;

public final class McIntegerDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	/**
	 * NULL holds 0, yet it never equals create(0), because equals and compareTo check isNull
	 * before the number.
	 */
	private static final McIntegerDataValue NULL = new McIntegerDataValue(0, true);

	private final int value;

	private McIntegerDataValue(final int value, final boolean isNull) {
		super(isNull);
		this.value = value;
	}

	public static McIntegerDataValue create(final int value) {
		return new McIntegerDataValue(value, false);
	}

	public static McIntegerDataValue getNull() {
		return NULL;
	}

	public static McIntegerDataValue parse(final String text) {
		// The text is trimmed, so "42 " parses; "4.2" or a number outside the int range throws
		// NumberFormatException.
		return create(Integer.parseInt(text.trim()));
	}

	public int intValue() {
		return value;
	}

	@Override
	public McIntegerDataType getType() {
		return McIntegerDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		// Integer.compare cannot overflow the way subtracting two ints could.
		return Integer.compare(value, ((McIntegerDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		return Integer.hashCode(value);
	}

	@Override
	protected String dataValueToString() {
		return Integer.toString(value);
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McIntegerDataValue && ((McIntegerDataValue)obj).value == value;
	}

	private Object readResolve() {
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitInteger(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitInteger(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitInteger(this);
	}
}
