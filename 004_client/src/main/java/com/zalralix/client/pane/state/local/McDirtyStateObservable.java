/*
 * Holds dirty-state listeners, each wrapped by McWeakReference.create, and forwards a dirty-state
 * change to every listener whose reference still yields a value.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.McWeakReference;
import com.zalralix.util.McWeakReferenceList;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;

import java.util.Iterator;

final class McDirtyStateObservable {

	final McWeakReferenceList<MiDirtyStateListener> listeners = new McWeakReferenceList<MiDirtyStateListener>();

	void add(MiDirtyStateListener listener) {
		listeners.add(McWeakReference.create(listener));
	}

	void dirtyStateChanged() {
		Iterator<MiWeakReference<MiDirtyStateListener>> iterator = listeners.iterator();
		// Entries whose reference yields none are skipped but not removed, so this loop never
		// prunes the list.
		while (iterator.hasNext()) {
			MiWeakReference<MiDirtyStateListener> weakListener = iterator.next();
			MiOpt<MiDirtyStateListener> listenerPtr = weakListener.get();
			if (listenerPtr.isDefined()) {
				listenerPtr.get().dirtyStateChanged();
			}
		}
	}

}
