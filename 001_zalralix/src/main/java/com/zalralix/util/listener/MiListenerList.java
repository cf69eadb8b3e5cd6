package com.zalralix.util.listener;

/**
 * Listeners added to observed objects, to be removed together, e.g. when a widget is disposed.
 */
public interface MiListenerList {

	/**
	 * Adds the listener to the observed and remembers both.
	 */
	void addListener(MiObserved observed, MiListener listener);

	/**
	 * Removes every remembered listener from its observed and forgets them.
	 */
	void removeAll();
}
