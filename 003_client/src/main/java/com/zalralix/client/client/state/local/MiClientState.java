/*
 * Declares what a client window state asks of its owning client: applying focus for a window's
 * reconciler and building a client link from a window link.
 */
package com.zalralix.client.client.state.local;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.common.focus.MiFocusReconciler;

public interface MiClientState {
	void requestFocusFor(MiFocusReconciler reconciler);

	MiClientLink getLink(MiWindowLink windowLink);
}
