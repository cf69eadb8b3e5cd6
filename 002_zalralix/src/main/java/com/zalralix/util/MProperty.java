package com.zalralix.util;

/** A mutable value holder, used as an out parameter. */
public class MProperty<T> {
	private T value;

	protected MProperty(final T value) {
		this.value = value;
	}

	public T get() {
		return this.value;
	}

	public void set(final T value) {
		this.value = value;
	}

	public static class Boolean extends MProperty<java.lang.Boolean> {
		public Boolean(final boolean value) {
			super(java.lang.Boolean.valueOf(value));
		}
	}

	public static class String extends MProperty<java.lang.String> {
		public String(final java.lang.String value) {
			super(value);
		}
	}
}
