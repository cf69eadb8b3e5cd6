/*
 * Fans out notification-pane state events to every registered listener, holding each listener only
 * through a weak reference so that registering does not keep it alive. Both event methods walk the
 * list in order and skip entries whose referent is no longer available.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.MiNotificationPaneModel4State;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.McWeakReferenceList;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;

import java.util.Iterator;

final class McNotificationStateCallbackList implements MiNotificationPaneModel4State.MiCallback {

	private final McWeakReferenceList<MiNotificationPaneModel4State.MiCallback> paneStateList = new McWeakReferenceList<>();

	void add(final MiNotificationPaneModel4State.MiCallback callback) {
		// Listeners are held weakly, so the caller must keep its own strong reference or the
		// listener may stop receiving events.
		this.paneStateList.add(McWeakReference.create(callback));
	}

	@Override
	public void modelChanged() {
		final Iterator<MiWeakReference<MiNotificationPaneModel4State.MiCallback>> iterator = this.paneStateList.iterator();
		while (iterator.hasNext()) {
			final MiWeakReference<MiNotificationPaneModel4State.MiCallback> weakPaneState = iterator.next();
			// An empty optional means the listener is gone. It is skipped here, not removed from
			// the list.
			final MiOpt<MiNotificationPaneModel4State.MiCallback> paneStatePtr = weakPaneState.get();
			if (paneStatePtr.isDefined()) {
				paneStatePtr.get().modelChanged();
			}
		}
	}

	@Override
	public void actionEnableStateChanged() {
		final Iterator<MiWeakReference<MiNotificationPaneModel4State.MiCallback>> iterator = this.paneStateList.iterator();
		while (iterator.hasNext()) {
			final MiWeakReference<MiNotificationPaneModel4State.MiCallback> weakPaneState = iterator.next();
			final MiOpt<MiNotificationPaneModel4State.MiCallback> paneStatePtr = weakPaneState.get();
			if (paneStatePtr.isDefined()) {
				paneStatePtr.get().actionEnableStateChanged();
			}
		}
	}


}
