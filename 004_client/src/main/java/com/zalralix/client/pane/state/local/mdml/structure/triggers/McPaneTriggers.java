/*
 * Registry of a pane's triggers plus a list of deferred triggers and a failure flag for that list.
 * Deferred triggers are added by name and resolved against the triggers registered at that moment,
 * so a trigger must be added before it can be deferred. Unknown names are ignored without error.
 * The failure flag is only set and cleared here; nothing in this class empties the deferred list.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McPaneTriggers implements MiPaneTriggers {

	private final MiList<MiPaneTrigger> triggers = McTypeSafe.createArrayList();
	private final MiList<MiPaneTrigger> deferredTriggers = McTypeSafe.createArrayList();
	private boolean deferredTriggersFailed = false;

	private McPaneTriggers() {}

	public static MiPaneTriggers create() {
		return new McPaneTriggers();
	}

	@Override
	public void addTrigger(final MiPaneTrigger trigger) {
		this.triggers.add(trigger);
	}

	@Override
	public void addDeferredTrigger(final MiKey triggerName) {
		final MiOpt<MiPaneTrigger> trigger = getTriggerByName(triggerName);
		if (trigger.isDefined()) {
			// Deferring the same name twice adds the same trigger twice.
			this.deferredTriggers.add(trigger.get());
		}
	}

	@Override
	public MiOpt<MiPaneTrigger> getTriggerByName(final MiKey triggerName) {
		// Linear scan that returns the first match, so a later trigger with a duplicate name is
		// never found.
		for (final MiPaneTrigger trigger : this.triggers) {
			if (trigger.getName().equalsTS(triggerName)) {
				return McOpt.opt(trigger);
			}
		}
		return McOpt.none();
	}

	@Override
	public MiList<MiPaneTrigger> getDeferredTriggers() {
		return this.deferredTriggers;
	}

	@Override
	public boolean isDeferredTriggersFailed() {
		return this.deferredTriggersFailed;
	}

	@Override
	public void failDeferredTriggers() {
		this.deferredTriggersFailed = true;
	}

	@Override
	public void resetDeferredTriggers() {
		this.deferredTriggersFailed = false;
	}

}
