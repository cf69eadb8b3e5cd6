/*
 * Constants for the parts of an action bar that the MDML leaves unset: the names of the standard
 * and default action groups, the icons of actions and groups, the visual states of groups and of
 * application actions, the grouping behaviour, and the order of the standard record actions.
 */
package com.zalralix.api.parsers.mdml;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * What an action bar looks like where the MDML says nothing.
 */
public final class McMdmlDefaultSettings {

	public static final MiKey STANDARD_ACTIONS_GROUP_NAME = McKey.key("StandardActions");
	public static final MiKey DEFAULT_ACTIONS_GROUP_NAME = McKey.key("DefaultActions");
	public static final MiKey STANDARD_ACTION_ICON = McKey.key("action");
	public static final MiKey STANDARD_ACTION_GROUP_ICON = McKey.key("actiongroup");
	/**
	 * Groups show every visual part, while application actions show only their title.
	 */
	public static final MeVisualState STANDARD_VISUAL_STATE_FOR_GROUPS = MeVisualState.ALL;
	public static final MeVisualState STANDARD_VISUAL_STATE_FOR_APPLICATION_ACTIONS = MeVisualState.TITLE;
	/**
	 * The parser's createGroup uses this when a group element is missing or sets no grouped type.
	 */
	public static final MiActionGroup.MeGroupedType STANDARD_GROUPING_BEHAVIOUR = MiActionGroup.MeGroupedType.BOTH;
	/**
	 * The order of the standard record actions in the bar.
	 */
	public static final MiList<MiKey> STANDARD_ICRUD_ACTION_ORDER = McTypeSafe.unmodifiableList(McTypeSafe.createArrayList(
			MeStandardPaneAction.CREATE.getModelName(), MeStandardPaneAction.INSERT.getModelName(), MeStandardPaneAction.ADD.getModelName(),
			MeStandardPaneAction.UPDATE.getModelName(), MeStandardPaneAction.REVERT.getModelName(), MeStandardPaneAction.DELETE.getModelName(),
			MeStandardPaneAction.MOVE_UP.getModelName(), MeStandardPaneAction.MOVE_DOWN.getModelName(), MeStandardPaneAction.INDENT.getModelName(),
			MeStandardPaneAction.OUTDENT.getModelName(), MeStandardPaneAction.REFRESH.getModelName(), MeStandardPaneAction.PRINT.getModelName(),
			MeStandardPaneAction.PRINTTHIS.getModelName()));
	/**
	 * The place of application actions: after every standard action.
	 */
	public static final int APP_ACTION_INDEX = STANDARD_ICRUD_ACTION_ORDER.size();

	/**
	 * The class is never instantiated and holds only constants. The order list has 13 entries, so
	 * APP_ACTION_INDEX is 13, the slot right after PRINTTHIS at index 12.
	 */
	private McMdmlDefaultSettings() {
	}
}
