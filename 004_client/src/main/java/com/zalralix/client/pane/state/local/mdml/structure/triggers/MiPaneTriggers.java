/*
 * Contract for a pane's trigger registry, where triggers are added and found by name, deferred by
 * name into a separate list, and tracked by a failure flag for that list.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiPaneTriggers {

	public void addTrigger(MiPaneTrigger trigger);

	public MiOpt<MiPaneTrigger> getTriggerByName(MiKey triggerName);

	public void addDeferredTrigger(MiKey triggerName);

	public MiList<MiPaneTrigger> getDeferredTriggers();

	public boolean isDeferredTriggersFailed();

	public void failDeferredTriggers();

	public void resetDeferredTriggers();
}
