/*
 * Lets an action be matched by its model name, either against a given name or against a standard
 * pane action's name.
 */
package com.zalralix.api.action;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.util.MiKey;

public interface MiNamedAction {

	MiKey getModelName();

	default boolean hasModelName(final MiKey name) {
		return getModelName().equalsTS(name);
	}

	/**
	 * True when this is the standard action.
	 */
	default boolean isLike(final MeStandardPaneAction action) {
		return action.hasModelName(getModelName());
	}
}
