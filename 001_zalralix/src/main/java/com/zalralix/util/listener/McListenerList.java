/*
 * Registers listeners on observed objects and records each pair, so removeAll can later detach
 * them all.
 */
package com.zalralix.util.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class McListenerList implements MiListenerList {

	private final List<Map.Entry<MiObserved, MiListener>> entries = new ArrayList<>();

	@Override
	public void addListener(final MiObserved observed, final MiListener listener) {
		observed.addListener(listener);
		this.entries.add(Map.entry(observed, listener));
	}

	@Override
	public void removeAll() {
		for (final Map.Entry<MiObserved, MiListener> entry : this.entries) {
			entry.getKey().removeListener(entry.getValue());
		}
		// Cleared after the loop, so a second removeAll does nothing.
		this.entries.clear();
	}
}
