/*
 * Hands out identifiers from a process-wide atomic counter, so each no-argument construction takes
 * the next number, while the shared undefined instance holds 0 and prints as "undefined".
 * Identifiers of this class compare, equal and hash by that number; comparison with other
 * identifier kinds falls back to their string forms.
 */
package com.zalralix.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Each new identifier is unique within the running client.
 */
public class McIdentifier implements MiIdentifier {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 and is read through incrementAndGet, so the first identifier is 1 and 0 stays
	 * free for UNDEFINED; being atomic, concurrent constructions get distinct values.
	 */
	private static final AtomicLong COUNTER = new AtomicLong();

	private static final McIdentifier UNDEFINED = new McIdentifier(0L);

	private final long value;

	public McIdentifier() {
		this(COUNTER.incrementAndGet());
	}

	private McIdentifier(final long value) {
		this.value = value;
	}

	public static MiIdentifier undefined() {
		return UNDEFINED;
	}

	@Override
	public boolean isDefined() {
		return this.value != 0L;
	}

	@Override
	public String asString() {
		return isDefined() ? "id" + this.value : "undefined";
	}

	@Override
	public int compareTo(final MiIdentifier other) {
		if (other instanceof McIdentifier) {
			// Numeric order, so id2 sorts before id10, where string order would put "id10" first.
			return Long.compare(this.value, ((McIdentifier) other).value);
		}
		return asString().compareTo(other.asString());
	}

	@Override
	public boolean equalsTS(final MiIdentifier other) {
		return other instanceof McIdentifier && ((McIdentifier) other).value == this.value;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiIdentifier && equalsTS((MiIdentifier) obj);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.value);
	}

	@Override
	public String toString() {
		return asString();
	}
}
