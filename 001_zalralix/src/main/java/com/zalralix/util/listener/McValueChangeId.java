/*
 * Value-change ids whose change object carries the old and the new value, as built by
 * McObserved.fireValueChanged. The change constructor is package-private.
 */
package com.zalralix.util.listener;

/**
 * A change from an old to a new value.
 */
public final class McValueChangeId<T> extends McAbstractChangeId<McValueChangeId.McValueChange<T>> {

	public McValueChangeId(final String description) {
		super(description);
	}

	public static final class McValueChange<T> implements MiChange {

		private final T oldValue;
		private final T newValue;

		McValueChange(final T oldValue, final T newValue) {
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		public T getOldValue() {
			return this.oldValue;
		}

		public T getNewValue() {
			return this.newValue;
		}
	}
}
