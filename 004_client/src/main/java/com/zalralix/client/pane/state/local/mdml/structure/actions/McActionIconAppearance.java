/*
 * Chooses the visual state for an action from its name. Names that map to a standard pane action
 * listed in the table show as icons, and every other name falls back to the default state for
 * application actions. The table is filled once in the static initializer and is only read
 * afterwards.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public class McActionIconAppearance {
	/**
	 * Maps standard pane actions to their appearance; it is written only through add during class
	 * initialisation.
	 */
	private static final MiMap<MeStandardPaneAction, MeVisualState> appearance = McTypeSafe.createHashMap();
	static {
		add(MeStandardPaneAction.REFRESH, MeVisualState.ICON);
		add(MeStandardPaneAction.UPDATE, MeVisualState.ICON);
		add(MeStandardPaneAction.CREATE, MeVisualState.ICON);
		add(MeStandardPaneAction.MOVE_UP, MeVisualState.ICON);
		add(MeStandardPaneAction.MOVE_DOWN, MeVisualState.ICON);
		add(MeStandardPaneAction.INDENT, MeVisualState.ICON);
		add(MeStandardPaneAction.OUTDENT, MeVisualState.ICON);
		add(MeStandardPaneAction.PRINT, MeVisualState.ICON);
		add(MeStandardPaneAction.PRINTTHIS, MeVisualState.ICON);
		add(MeStandardPaneAction.REVERT, MeVisualState.ICON);
		add(MeStandardPaneAction.INSERT, MeVisualState.ICON);
		add(MeStandardPaneAction.DELETE, MeVisualState.ICON);
		add(MeStandardPaneAction.ADD, MeVisualState.ICON);
	}

	private static void add(MeStandardPaneAction action, MeVisualState visualState) {
		appearance.put(action, visualState);
	}

	/**
	 * Works in two steps: the name is resolved to a standard pane action, then that action is
	 * looked up in the table. If either step fails, the default is returned, for example for a
	 * custom application action name or a standard action missing from the table.
	 */
	public static MeVisualState getAppearance(final MiKey actionName) {
		final MiOpt<MeStandardPaneAction> action = MeStandardPaneAction.getPaneAction(actionName);
		if (action.isDefined()) {
			final MiOpt<MeVisualState> visualState = appearance.getOptTS(action.get());
			if (visualState.isDefined()) {
				return visualState.get();
			}
		}
		return McMdmlDefaultSettings.STANDARD_VISUAL_STATE_FOR_APPLICATION_ACTIONS;
	}
}
