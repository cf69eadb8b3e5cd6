/*
 * Holds one object, possibly null; two wraps are equal when their wrapped objects are equal by
 * equals, and the hash follows the wrapped object's hash, 0 for null.
 */
package com.zalralix.util;

public class McWrap<T> implements MiWrap<T> {

	private final T wrapped;

	public McWrap(final T wrapped) {
		this.wrapped = wrapped;
	}

	public static <T> MiWrap<T> wrap(final T wrapped) {
		return new McWrap<T>(wrapped);
	}

	@Override
	public T unwrap() {
		return this.wrapped;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McWrap && java.util.Objects.equals(this.wrapped, ((McWrap<?>) obj).wrapped);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(this.wrapped);
	}

	@Override
	public String toString() {
		return "wrap(" + this.wrapped + ")";
	}
}
