/*
 * Keeps component provider listeners through weak references, so registering does not keep a
 * listener alive, and broadcasts a data change to those still reachable.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.util.MiComponentProviderListener;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.McWeakReferenceList;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;

final class McComponentProviderListenerList {

	private final McWeakReferenceList<MiComponentProviderListener> listenerList = new McWeakReferenceList<MiComponentProviderListener>();

	void addListener(MiComponentProviderListener listener) {
		// Registration is skipped when containsTS already finds an equal reference in the list.
		MiWeakReference<MiComponentProviderListener> listenerRef = McWeakReference.create(listener);
		if (!listenerList.containsTS(listenerRef)) {
			listenerList.add(McWeakReference.create(listener));
		}
	}

	void externalPaneChanged(boolean updateImmediately) {
		// Notifies from a copy, so listeners that register during dataChanged do not change the
		// list being iterated.
		McWeakReferenceList<MiComponentProviderListener> listeners = new McWeakReferenceList<MiComponentProviderListener>();
		listeners.addAll(listenerList);
		for (MiWeakReference<MiComponentProviderListener> weakListener : listeners) {
			MiOpt<MiComponentProviderListener> listenerPtr = weakListener.get();
			// A listener that has been collected leaves an empty reference, which is skipped.
			if (listenerPtr.isDefined()) {
				listenerPtr.get().dataChanged(updateImmediately);
			}
		}
	}

}
