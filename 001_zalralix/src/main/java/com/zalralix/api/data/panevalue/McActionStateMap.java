/*
 * Records, per server token, whether the server enables an action, in insertion order. A second
 * put for the same token overwrites the first. A token never put gives none. Equality, hashing and
 * text depend only on the entries.
 */
package com.zalralix.api.data.panevalue;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McActionStateMap implements MiActionStateMap {

	private static final long serialVersionUID = 1L;

	private final Map<MiKey, Boolean> states = new LinkedHashMap<MiKey, Boolean>();

	public McActionStateMap put(final MiKey serverToken, final boolean enabled) {
		states.put(serverToken, Boolean.valueOf(enabled));
		return this;
	}

	@Override
	public MiOpt<Boolean> isActionEnabled(final MiKey serverToken) {
		return McOpt.opt(states.get(serverToken));
	}

	/**
	 * Gives a separate map, so McPaneValue.deepCopy can hand out a copy whose later puts leave
	 * this map unchanged.
	 */
	McActionStateMap copy() {
		final McActionStateMap copy = new McActionStateMap();
		copy.states.putAll(states);
		return copy;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McActionStateMap && ((McActionStateMap)obj).states.equals(states);
	}

	@Override
	public int hashCode() {
		return states.hashCode();
	}

	@Override
	public String toString() {
		return states.toString();
	}
}
