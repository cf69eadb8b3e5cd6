/*
 * Change ids that pick their own entry out of the change map a listener receives, and return it
 * typed as C.
 */
package com.zalralix.util.listener;

import java.util.Map;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Names a kind of change; identity is the instance.
 */
public abstract class McAbstractChangeId<C extends MiChange> {

	private final String description;

	protected McAbstractChangeId(final String description) {
		this.description = description;
	}

	public boolean isInMap(final Map<McAbstractChangeId<?>, MiChange> changes) {
		return changes.containsKey(this);
	}

	@SuppressWarnings("unchecked")
	public MiOpt<C> getChange(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// The cast is unchecked; it holds only if each id is put into the map with a change of its
		// own type C.
		return McOpt.opt((C) changes.get(this));
	}

	@Override
	public String toString() {
		return this.description;
	}
}
