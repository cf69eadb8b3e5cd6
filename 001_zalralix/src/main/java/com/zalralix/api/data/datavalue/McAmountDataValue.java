/*
 * Holds an amount as a long beside the null flag kept by the base class. It supplies the
 * type-specific compare, hash, text and equality hooks and dispatches visitors to visitAmount.
 * Non-null values come from create or parse, and the null value is one shared instance.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McAmountDataType;

/**
 * An amount of money in the smallest unit of its currency.
 */
public final class McAmountDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private static final McAmountDataValue NULL = new McAmountDataValue(0L, true);

	private final long value;

	private McAmountDataValue(final long value, final boolean isNull) {
		super(isNull);
		this.value = value;
	}

	public static McAmountDataValue create(final long value) {
		return new McAmountDataValue(value, false);
	}

	public static McAmountDataValue getNull() {
		return NULL;
	}

	public static McAmountDataValue parse(final String text) {
		// Surrounding blanks are trimmed first: " 42 " gives 42, while "4.2" or "" throw
		// NumberFormatException.
		return create(Long.parseLong(text.trim()));
	}

	public long longValue() {
		return value;
	}

	@Override
	public McAmountDataType getType() {
		return McAmountDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		// The cast assumes the other value is an amount too. Comparing 5 with 7 gives a negative
		// result.
		return Long.compare(value, ((McAmountDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		return Long.hashCode(value);
	}

	@Override
	protected String dataValueToString() {
		return Long.toString(value);
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McAmountDataValue && ((McAmountDataValue)obj).value == value;
	}

	private Object readResolve() {
		// Deserializing a null amount yields the shared NULL instance instead of a new object.
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitAmount(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitAmount(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitAmount(this);
	}
}
