/*
 * Names compared ignoring case: equality, ordering and hash all go through the lower-case
 * Locale.ROOT canonical form, while asString keeps the given spelling. A null or empty name maps
 * to the single UNDEFINED instance, which has a null name, gives "" from asString and
 * "<undefined>" from toString; readResolve keeps that instance single after deserialization.
 */
package com.zalralix.util;

import java.util.Locale;

public final class McKey implements MiKey {

	private static final long serialVersionUID = 1L;

	/**
	 * The null name marks the undefined key; isDefined and isUndefined test only this field.
	 */
	private static final McKey UNDEFINED = new McKey(null);

	private final String name;

	private McKey(final String name) {
		this.name = name;
	}

	/**
	 * A null or empty name gives the undefined key.
	 */
	public static MiKey key(final String name) {
		return name == null || name.isEmpty() ? UNDEFINED : new McKey(name);
	}

	public static MiKey undefined() {
		return UNDEFINED;
	}

	/**
	 * The first defined key, or the undefined key.
	 */
	public static MiKey getPrioritized(final MiKey... keys) {
		for (final MiKey key : keys) {
			if (key.isDefined()) {
				return key;
			}
		}
		return UNDEFINED;
	}

	@Override
	public boolean isDefined() {
		return this.name != null;
	}

	@Override
	public boolean isUndefined() {
		return this.name == null;
	}

	@Override
	public String asString() {
		return this.name == null ? "" : this.name;
	}

	@Override
	public String asCanonical() {
		// Locale.ROOT keeps the canonical form independent of the default locale, where a Turkish
		// locale would lower "I" to a dotless i.
		return asString().toLowerCase(Locale.ROOT);
	}

	@Override
	public String asFilename() {
		// Example: "a/b:c" becomes "a_b_c".
		return asString().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	@Override
	public MiKey concat(final Object suffix) {
		final String text = suffix instanceof MiKey ? ((MiKey) suffix).asString() : String.valueOf(suffix);
		// Example: key "Order" with suffix 2 gives "Order2"; a null suffix appends "null" through
		// String.valueOf, and the undefined key contributes "".
		return new McKey(asString() + text);
	}

	@Override
	public boolean isLike(final String otherName) {
		return this.name != null && this.name.equalsIgnoreCase(otherName);
	}

	@Override
	public boolean isLike(final MiKey key) {
		return equalsTS(key);
	}

	@Override
	public boolean equalsTS(final MiKey other) {
		// Definedness is compared first, since the undefined key's canonical form is "" and would
		// otherwise match a defined key with an empty name.
		if (other == null || isDefined() != other.isDefined()) {
			return false;
		}
		return asCanonical().equals(other.asCanonical());
	}

	/**
	 * By canonical form; the undefined key comes first.
	 */
	@Override
	public int compareTo(final MiKey other) {
		if (isDefined() != other.isDefined()) {
			// The undefined key sorts before every defined key.
			return isDefined() ? 1 : -1;
		}
		return asCanonical().compareTo(other.asCanonical());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiKey && equalsTS((MiKey) obj);
	}

	@Override
	public int hashCode() {
		// Hashing the canonical form keeps equal keys such as "Abc" and "ABC" in the same hash
		// bucket.
		return asCanonical().hashCode();
	}

	@Override
	public String toString() {
		return this.name == null ? "<undefined>" : this.name;
	}

	private Object readResolve() {
		// A deserialized undefined key is replaced by the shared UNDEFINED.
		return this.name == null ? UNDEFINED : this;
	}
}
