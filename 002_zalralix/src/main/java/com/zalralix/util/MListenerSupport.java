package com.zalralix.util;

import java.util.ArrayList;
import java.util.List;

/** Keeps listeners and tells each of them of a change through a Fire. */
public class MListenerSupport {
	/** Delivers a change to one listener. */
	public interface Fire {
		default void changed(final Object listener) {
			changed(listener, null);
		}

		default void changed(final Object listener, final Object arg) {
			throw new UnsupportedOperationException("changed");
		}
	}

	private final Fire fire;
	private final List<Object> listeners = new ArrayList<>();

	public MListenerSupport(final Fire fire) {
		this.fire = fire;
	}

	public synchronized void addListener(final Object listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public synchronized void removeListener(final Object listener) {
		this.listeners.remove(listener);
	}

	private synchronized Object[] snapshot() {
		return this.listeners.toArray();
	}

	public void fireChanged() {
		for (final Object l : snapshot()) {
			this.fire.changed(l);
		}
	}

	public void fireChanged(final Object arg) {
		for (final Object l : snapshot()) {
			this.fire.changed(l, arg);
		}
	}
}
