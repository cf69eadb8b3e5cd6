/*
 * Collects callbacks until launchCompleted runs them in registration order and clears the list;
 * registering after completion fails an assertion.
 */
package com.zalralix.client.pane.common.local;

import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McLaunchCompletedHandler {
	private final MiList<Runnable> onCompleteCallbacks = McTypeSafe.createArrayList();
	private boolean completed = false;

	public void launchCompleted(){
		completed = true;
		for (Runnable callback: onCompleteCallbacks){
			callback.run();
		}
		// Reached only if no callback threw; a second launchCompleted call then finds the list
		// empty.
		onCompleteCallbacks.clear();
	}

	public void addOnCompleteCallback(Runnable callback){
		McAssert.assertFalse(completed, "Attempt to add completion callback on an already completed handler");
		onCompleteCallbacks.add(callback);
	}
}
