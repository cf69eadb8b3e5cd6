package com.zalralix.api.data.datavalue;

import java.io.Serializable;

import com.zalralix.api.data.type.MiDataType;

/**
 * A typed, immutable value of a field. Every type has a null value; null values sort before all
 * others and are equal to the null value of the same kind.
 */
public abstract class McDataValue implements Serializable, Comparable<McDataValue> {

	private static final long serialVersionUID = 1L;

	private final boolean isNull;

	protected McDataValue(final boolean isNull) {
		this.isNull = isNull;
	}

	public final boolean isNull() {
		return isNull;
	}

	public abstract MiDataType getType();

	/**
	 * The value that stands for "no value given" of this kind.
	 */
	protected abstract McDataValue getUndefined();

	public final boolean isUndefined() {
		return this == getUndefined();
	}

	/**
	 * Compares two non-null values of this kind.
	 */
	protected abstract int doCompare(McDataValue otherDataValue);

	protected abstract int dataValueHashCode();

	protected abstract String dataValueToString();

	protected abstract boolean dataValueEquals(Object obj);

	public abstract <R> R accept(MiDataValueVisitor<R> visitor);

	public abstract <E extends Throwable> void acceptVoid(MiDataValueVoidVisitor<E> visitor) throws E;

	public abstract void acceptVoid(MiDataValueVoidVisitorNoExn visitor);

	/**
	 * Values of another kind throw ClassCastException.
	 */
	@Override
	public final int compareTo(final McDataValue other) {
		if(isNull || other.isNull()) {
			if(!getType().isSameKind(other.getType())) {
				throw new ClassCastException("Cannot compare " + getType() + " with " + other.getType());
			}
			return isNull == other.isNull() ? 0 : isNull ? -1 : 1;
		}
		return doCompare(other);
	}

	public final boolean equalsTS(final McDataValue other) {
		return equals(other);
	}

	@Override
	public final boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof McDataValue)) {
			return false;
		}
		final McDataValue other = (McDataValue)obj;
		if(isNull || other.isNull()) {
			return isNull == other.isNull() && getType().isSameKind(other.getType());
		}
		return dataValueEquals(obj);
	}

	@Override
	public final int hashCode() {
		return isNull ? getType().getType().hashCode() : dataValueHashCode();
	}

	/**
	 * The text form of the value, which the value's type parses back; empty for null.
	 */
	public String getAsString() {
		return isNull ? "" : dataValueToString();
	}

	/**
	 * The value as a string: the text of a string value, the text form of any other.
	 */
	public String stringValue() {
		return getAsString();
	}

	/**
	 * Only boolean values answer; a null boolean is false.
	 */
	public boolean booleanValue() {
		throw new ClassCastException("Not a boolean value: " + getType());
	}

	@Override
	public String toString() {
		return isNull ? "<null " + getType() + ">" : dataValueToString();
	}
}
