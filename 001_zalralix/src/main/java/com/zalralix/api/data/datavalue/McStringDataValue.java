/*
 * Holds a Java string together with the McStringDataType that bounds its length. create checks the
 * length against getMaxLength, and the other factories only choose the type. Comparison, hashing
 * and equality look at the text alone, so the type is ignored. NULL and UNDEFINED are both null
 * values of the unlimited type; getUndefined returns UNDEFINED, so only that instance counts as
 * undefined. getAsString and stringValue return the raw text, which is "" for both null instances.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McStringDataType;

/**
 * A string of a string type; a text longer than the type allows is refused. Strings of different
 * lengths compare and equal by their text alone.
 */
public final class McStringDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private static final McStringDataValue NULL = new McStringDataValue("", McStringDataType.getUnlimited(), true);
	/**
	 * Stands for "no value given"; it equals the null value but is a distinct instance.
	 */
	private static final McStringDataValue UNDEFINED = new McStringDataValue("", McStringDataType.getUnlimited(), true);

	private final String value;
	private final McStringDataType type;

	private McStringDataValue(final String value, final McStringDataType type, final boolean isNull) {
		super(isNull);
		this.value = value;
		this.type = type;
	}

	public static McStringDataValue create(final String value, final McStringDataType type) {
		// Length counts UTF-16 chars, and a length equal to the maximum is allowed; a null value
		// fails here with NullPointerException.
		if(value.length() > type.getMaxLength()) {
			throw new IllegalArgumentException("String of length " + value.length() + " exceeds " + type);
		}
		return new McStringDataValue(value, type, false);
	}

	public static McStringDataValue create(final String value, final int maxLength) {
		return create(value, McStringDataType.get(maxLength));
	}

	/**
	 * A string no longer than the server stores.
	 */
	public static McStringDataValue createServerLimited(final String value) {
		return create(value, McStringDataType.getServerLimited());
	}

	public static McStringDataValue createUnlimited(final String value) {
		return create(value, McStringDataType.getUnlimited());
	}

	public static McStringDataValue emptyServerLimited() {
		// This is an empty, non-null string, so isNull is false, unlike getNull().
		return createServerLimited("");
	}

	public static McStringDataValue getNull() {
		return NULL;
	}

	public static McStringDataValue undefined() {
		return UNDEFINED;
	}

	@Override
	public String stringValue() {
		// Returns the field directly instead of going through the base null check, so both null
		// instances give "".
		return value;
	}

	@Override
	public String getAsString() {
		return value;
	}

	@Override
	public McStringDataType getType() {
		return type;
	}

	@Override
	protected McDataValue getUndefined() {
		return UNDEFINED;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		// String.compareTo orders by UTF-16 code unit and is case-sensitive: "B" sorts before "a".
		return value.compareTo(((McStringDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		return value.hashCode();
	}

	@Override
	protected String dataValueToString() {
		return value;
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McStringDataValue && ((McStringDataValue)obj).value.equals(value);
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitString(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitString(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitString(this);
	}
}
