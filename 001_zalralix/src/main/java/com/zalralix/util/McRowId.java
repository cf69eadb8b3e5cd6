/*
 * Row identities ordered by an int ordering value; UNDEFINED has value 0 with defined false, so it
 * differs from create(0) although both print "0". Row ids compare by their numbers, other
 * identifier kinds by string order.
 */
package com.zalralix.util;

public final class McRowId implements MiRowId {

	private static final long serialVersionUID = 1L;

	public static final MiRowId UNDEFINED = new McRowId(0, false);

	private final int orderingValue;
	/**
	 * Definedness is kept apart from the number because 0 is a valid ordering value.
	 */
	private final boolean defined;

	private McRowId(final int orderingValue, final boolean defined) {
		this.orderingValue = orderingValue;
		this.defined = defined;
	}

	public static MiRowId create(final int orderingValue) {
		return new McRowId(orderingValue, true);
	}

	@Override
	public int getOrderingValue() {
		return this.orderingValue;
	}

	@Override
	public boolean isDefined() {
		return this.defined;
	}

	@Override
	public String asString() {
		return Integer.toString(this.orderingValue);
	}

	@Override
	public int compareTo(final MiIdentifier other) {
		if (other instanceof MiRowId) {
			// Example: rows 2 and 10 compare as 2 before 10, where strings would put "10" first.
			return Integer.compare(this.orderingValue, ((MiRowId) other).getOrderingValue());
		}
		return asString().compareTo(other.asString());
	}

	@Override
	public boolean equalsTS(final MiIdentifier other) {
		// Comparing the flags keeps UNDEFINED apart from create(0); hashCode ignores the flag, so
		// both hash to 0, which equal-hash rules allow.
		return other instanceof MiRowId && other.isDefined() == this.defined
				&& ((MiRowId) other).getOrderingValue() == this.orderingValue;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiIdentifier && equalsTS((MiIdentifier) obj);
	}

	@Override
	public int hashCode() {
		return this.orderingValue;
	}

	@Override
	public String toString() {
		return asString();
	}
}
