/*
 * Represents a boolean data value through three shared instances: TRUE, FALSE and NULL. create,
 * parse and deserialization all return these constants. The base-class hooks compare, hash, print
 * and visit by the wrapped boolean.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McBooleanDataType;

public final class McBooleanDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	public static final McBooleanDataValue TRUE = new McBooleanDataValue(true, false);
	public static final McBooleanDataValue FALSE = new McBooleanDataValue(false, false);
	private static final McBooleanDataValue NULL = new McBooleanDataValue(false, true);

	private final boolean value;

	private McBooleanDataValue(final boolean value, final boolean isNull) {
		super(isNull);
		this.value = value;
	}

	public static McBooleanDataValue create(final boolean value) {
		return value ? TRUE : FALSE;
	}

	public static McBooleanDataValue getNull() {
		return NULL;
	}

	/**
	 * Reads "true" or "false", in any case.
	 */
	public static McBooleanDataValue parse(final String text) {
		// The check ignores case but does not trim: "TRUE" parses, while " true" and null both
		// throw IllegalArgumentException.
		if("true".equalsIgnoreCase(text)) {
			return TRUE;
		}
		if("false".equalsIgnoreCase(text)) {
			return FALSE;
		}
		throw new IllegalArgumentException("Not a boolean: " + text);
	}

	@Override
	public boolean booleanValue() {
		// The null value reads as false here, so use BooleanValue to tell null from false.
		return !isNull() && value;
	}

	/**
	 * The value, or null for the null value.
	 */
	public Boolean BooleanValue() {
		return isNull() ? null : Boolean.valueOf(value);
	}

	@Override
	public McBooleanDataType getType() {
		return McBooleanDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		// Boolean.compare orders false before true, so comparing FALSE with TRUE gives a negative
		// result.
		return Boolean.compare(value, ((McBooleanDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		return Boolean.hashCode(value);
	}

	@Override
	protected String dataValueToString() {
		return Boolean.toString(value);
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McBooleanDataValue && ((McBooleanDataValue)obj).value == value;
	}

	private Object readResolve() {
		// Maps each deserialized object back to NULL, TRUE or FALSE, so deserialization creates no
		// further instances.
		return isNull() ? NULL : create(value);
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitBoolean(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitBoolean(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitBoolean(this);
	}
}
