/*
 * Forwards field-state callback events to a list of weakly held callbacks. newValueChanged passes
 * the event to every callback that is still reachable. getRestriction asks only the first
 * reachable one and returns none when no callback survives. Callbacks join and leave through the
 * package-private add and remove methods. Removal hands removeTS a newly created weak reference
 * that wraps the callback.
 */
package com.zalralix.client.field.model.local;

import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.McWeakReferenceList;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McFieldModelStateCallbackList implements MiFieldModel4State.MiCallback {
	private final McWeakReferenceList<MiFieldModel4State.MiCallback> fieldStateList = new McWeakReferenceList<MiFieldModel4State.MiCallback>();

	@Override
	public void newValueChanged(final MiFieldModel4State.MiCallback fieldStateUpdater) {
		// Entries whose callback has been garbage-collected are skipped, so a dropped callback
		// stops getting events without being removed explicitly.
		for (final MiWeakReference<MiFieldModel4State.MiCallback> weakFieldState : this.fieldStateList) {
			final MiOpt<MiFieldModel4State.MiCallback> fieldStatePtr = weakFieldState.get();
			if (fieldStatePtr.isDefined()) {
				fieldStatePtr.get().newValueChanged(fieldStateUpdater);
			}
		}
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction() {
		// The first callback that is still alive provides the restriction
		for (final MiWeakReference<MiFieldModel4State.MiCallback> weakFieldState : this.fieldStateList) {
			final MiOpt<MiFieldModel4State.MiCallback> fieldStatePtr = weakFieldState.get();
			if (fieldStatePtr.isDefined()) {
				return fieldStatePtr.get().getRestriction();
			}
		}
		return McOpt.none();
	}

	void addFieldStateCallback(final MiFieldModel4State.MiCallback fieldState) {
		// The callback is held only weakly, so this list does not keep it alive.
		this.fieldStateList.add(McWeakReference.create(fieldState));
	}

	void removeFieldStateCallback(final MiFieldModel4State.MiCallback fieldState) {
		this.fieldStateList.removeTS(McWeakReference.<MiFieldModel4State.MiCallback> create(fieldState));
	}
}
