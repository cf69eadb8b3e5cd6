/*
 * Registration of listeners that receive changes mapped by id.
 */
package com.zalralix.util.listener;

public interface MiObserved {

	void addListener(MiListener listener);

	void removeListener(MiListener listener);
}
