/*
 * Keeps listeners and fires notifications. Each fire method wraps one change under its id in a
 * single-entry map. That same map goes to every listener, in the order they were added.
 */
package com.zalralix.util.listener;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners and tells them of changes. A listener added twice is told twice; listeners may
 * add or remove listeners while being told.
 */
public class McObserved implements MiObserved {

	/**
	 * Iteration runs over a snapshot, so listeners added or removed during a notification only
	 * matter for later ones.
	 */
	private final CopyOnWriteArrayList<MiListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(final MiListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(final MiListener listener) {
		// Removes only the first occurrence of a listener that was added twice.
		this.listeners.remove(listener);
	}

	protected void fireSimpleChanged(final McSimpleChangeId id) {
		// Every simple change shares the one instance.
		fireChanges(Collections.<McAbstractChangeId<?>, MiChange> singletonMap(id, McSimpleChangeId.McSimpleChange.INSTANCE));
	}

	protected <T> void fireValueChanged(final McValueChangeId<T> id, final T oldValue, final T newValue) {
		fireChanges(Collections.<McAbstractChangeId<?>, MiChange> singletonMap(id, new McValueChangeId.McValueChange<T>(oldValue, newValue)));
	}

	protected void fireRangeChanged(final McRangeChangeId id, final int start, final int end) {
		fireChanges(Collections.<McAbstractChangeId<?>, MiChange> singletonMap(id, new McRangeChangeId.McRangeChange(start, end)));
	}

	/**
	 * Every listener gets the same map; the singleton maps built above cannot be changed by them.
	 */
	protected void fireChanges(final Map<McAbstractChangeId<?>, MiChange> changes) {
		for (final MiListener listener : this.listeners) {
			listener.changed(changes);
		}
	}
}
