/*
 * Wraps a LocalDate as a data value. Factories build or parse that date, and comparison, hashing,
 * equality and the text form all delegate to it. One shared NULL instance holding LocalDate.MIN is
 * the null date; getDate on it returns that date, and readResolve maps deserialized nulls back to
 * it.
 */
package com.zalralix.api.data.datavalue;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import com.zalralix.api.data.type.McDateDataType;

/**
 * A calendar date; its text form is ISO, e.g. "2024-02-29".
 */
public final class McDateDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private static final McDateDataValue NULL = new McDateDataValue(LocalDate.MIN, true);

	private final LocalDate value;

	private McDateDataValue(final LocalDate value, final boolean isNull) {
		super(isNull);
		this.value = value;
	}

	public static McDateDataValue create(final LocalDate value) {
		return new McDateDataValue(value, false);
	}

	/**
	 * Month and day count from 1; an impossible date throws IllegalArgumentException.
	 */
	public static McDateDataValue create(final int year, final int month, final int day) {
		try {
			return create(LocalDate.of(year, month, day));
		} catch(final java.time.DateTimeException e) {
			// An impossible date such as create(2023, 2, 29) throws DateTimeException, which is
			// rethrown as IllegalArgumentException with the original kept as the cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static McDateDataValue getNull() {
		return NULL;
	}

	public static McDateDataValue parse(final String text) {
		try {
			// Surrounding whitespace is trimmed first; only the ISO yyyy-MM-dd form is read, and a
			// null text fails at trim with NullPointerException.
			return create(LocalDate.parse(text.trim()));
		} catch(final DateTimeParseException e) {
			throw new IllegalArgumentException("Not a date: " + text, e);
		}
	}

	public LocalDate getDate() {
		return value;
	}

	@Override
	public McDateDataType getType() {
		return McDateDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		// Chronological order, with earlier dates first.
		return value.compareTo(((McDateDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		return value.hashCode();
	}

	@Override
	protected String dataValueToString() {
		return value.toString();
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McDateDataValue && ((McDateDataValue)obj).value.equals(value);
	}

	private Object readResolve() {
		// Keeps a single null instance, so the identity test in isUndefined still holds for
		// deserialized null dates.
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitDate(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitDate(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitDate(this);
	}
}
