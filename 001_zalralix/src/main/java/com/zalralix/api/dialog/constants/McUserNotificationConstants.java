package com.zalralix.api.dialog.constants;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;

/**
 * The fields of a user notification record, the notification pane's action and its argument.
 * A notification leads through up to WAYPOINT_COUNT panes (waypoints) to its target pane; each
 * waypoint and the target name up to FOCUS_KEY_COUNT focus keys, each with the field that names
 * the key.
 */
public final class McUserNotificationConstants {

	public static final int WAYPOINT_COUNT = 3;
	public static final int FOCUS_KEY_COUNT = 3;
	public static final int ARGUMENT_COUNT = 5;

	public static final MiKey INSTANCE_KEY = McKey.key("InstanceKey");
	public static final MiKey OBJECT_INSTANCE_KEY = McKey.key("ObjectInstanceKey");
	public static final MiKey NOTIFICATION_TYPE = McKey.key("NotificationType");
	public static final MiKey NOTIFICATION_TYPE_NAME = McKey.key("NotificationTypeName");
	public static final MiKey NOTIFICATION_SPEC_TITLE = McKey.key("NotificationSpecTitle");
	public static final MiKey NAME_OF_ROLE = McKey.key("NameOfRole");
	public static final MiKey ICONNAME = McKey.key("IconName");
	public static final MiKey DESCRIPTIONPLACEHOLDER = McKey.key("DescriptionPlaceholder");
	public static final MiKey WORKSPACENAME = McKey.key("WorkspaceName");
	public static final MiKey TARGET = McKey.key("Target");
	public static final MiKey TARGETPANEFIELD = McKey.key("TargetPaneField");
	public static final MiKey TARGETRESTRICTIONTITLE = McKey.key("TargetRestrictionTitle");

	public static final MiKey RECALCULATE = McKey.key("Recalculate");
	public static final MiKey PAR_ASYNC_RECALCULATE = McKey.key("AsyncRecalculate");
	public static final MiKey USER_DEFAULT_ROLE = McKey.key("Default");

	private McUserNotificationConstants() {
	}

	private static MiList<MiKey> keys(final String prefix, final int count, final String suffix) {
		final List<MiKey> keys = new ArrayList<MiKey>();
		for(int i = 1; i <= count; i++) {
			keys.add(McKey.key(prefix + i + suffix));
		}
		return new McTypeSafeList<MiKey>(keys);
	}

	/**
	 * The fields naming the waypoint panes: Waypoint1...
	 */
	public static MiList<MiKey> getWaypoints() {
		return keys("Waypoint", WAYPOINT_COUNT, "");
	}

	public static MiList<MiKey> getWaypointRestrictionTitleFieldList() {
		return keys("Waypoint", WAYPOINT_COUNT, "RestrictionTitle");
	}

	/**
	 * Per waypoint, the fields holding its focus key values: Waypoint1FocusKey1...
	 */
	public static MiList<MiList<MiKey>> getWaypointFocusKeyList() {
		final List<MiList<MiKey>> lists = new ArrayList<MiList<MiKey>>();
		for(int i = 1; i <= WAYPOINT_COUNT; i++) {
			lists.add(keys("Waypoint" + i + "FocusKey", FOCUS_KEY_COUNT, ""));
		}
		return new McTypeSafeList<MiList<MiKey>>(lists);
	}

	/**
	 * Per waypoint, the fields naming its focus keys: Waypoint1FocusKey1Name...
	 */
	public static MiList<MiList<MiKey>> getWaypointRestrictionFieldList() {
		final List<MiList<MiKey>> lists = new ArrayList<MiList<MiKey>>();
		for(int i = 1; i <= WAYPOINT_COUNT; i++) {
			lists.add(keys("Waypoint" + i + "FocusKey", FOCUS_KEY_COUNT, "Name"));
		}
		return new McTypeSafeList<MiList<MiKey>>(lists);
	}

	public static MiList<MiKey> getTargetFocusKeyList() {
		return keys("TargetFocusKey", FOCUS_KEY_COUNT, "");
	}

	public static MiList<MiKey> getTargetRestrictionFieldList() {
		return keys("TargetFocusKey", FOCUS_KEY_COUNT, "Name");
	}

	/**
	 * The fields holding the arguments of the description: Argument1...
	 */
	public static MiList<MiKey> getArgumentList() {
		return keys("Argument", ARGUMENT_COUNT, "");
	}
}
