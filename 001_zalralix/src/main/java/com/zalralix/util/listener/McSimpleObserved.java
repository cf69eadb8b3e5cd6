/*
 * Notifies listeners without change detail. The copy-on-write list lets listeners add or remove
 * listeners during fireChanged, which still reaches the snapshot taken when it started.
 */
package com.zalralix.util.listener;

import java.util.concurrent.CopyOnWriteArrayList;

public class McSimpleObserved implements MiSimpleObserved {

	private final CopyOnWriteArrayList<MiSimpleObserved.MiListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(final MiSimpleObserved.MiListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(final MiSimpleObserved.MiListener listener) {
		this.listeners.remove(listener);
	}

	protected void fireChanged() {
		for (final MiSimpleObserved.MiListener listener : this.listeners) {
			listener.changed();
		}
	}
}
