/*
 * Immutable pair whose key and data accessors return the same values as first and second. Equality
 * and hashing cover both values, and nulls are allowed.
 */
package com.zalralix.util.tuples;

import java.io.Serializable;
import java.util.Objects;

public class McPair<A, B> implements MiPair<A, B>, Serializable {

	private static final long serialVersionUID = 1L;

	private final A first;
	private final B second;

	public McPair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> MiPair<A, B> create(final A first, final B second) {
		return new McPair<A, B>(first, second);
	}

	@Override
	public A getFirst() {
		return this.first;
	}

	@Override
	public B getSecond() {
		return this.second;
	}

	@Override
	public A getKey() {
		return this.first;
	}

	@Override
	public B getData() {
		return this.second;
	}

	@Override
	public boolean equals(final Object obj) {
		// Only McPair instances can be equal, so another MiPair with the same values is not.
		if (!(obj instanceof McPair)) {
			return false;
		}
		final McPair<?, ?> other = (McPair<?, ?>) obj;
		return Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.first, this.second);
	}

	@Override
	public String toString() {
		// e.g. first 1 and second null print "(1, null)".
		return "(" + this.first + ", " + this.second + ")";
	}
}
