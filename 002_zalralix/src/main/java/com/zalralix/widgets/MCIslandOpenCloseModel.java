/*
 * Holds one open flag, starting open, and sends a ChangeEvent to each ChangeListener only when the
 * flag actually flips.
 */
package com.zalralix.widgets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Whether a collapsible island (a panel that folds away) is open; listeners hear each change.
 */
public class MCIslandOpenCloseModel {
	private final EventListenerList listeners = new EventListenerList();
	private boolean open = true;

	public boolean isOpen() {
		return open;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	public void setOpen(boolean open) {
		// Setting the current value again is a no-op, so listeners never hear a change that did
		// not happen.
		if (this.open != open) {
			this.open = open;
			final ChangeEvent event = new ChangeEvent(this);
			// getListeners returns a fresh array, so a listener may remove itself while the event
			// is being delivered.
			for (final ChangeListener l : listeners.getListeners(ChangeListener.class)) {
				l.stateChanged(event);
			}
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}
}
