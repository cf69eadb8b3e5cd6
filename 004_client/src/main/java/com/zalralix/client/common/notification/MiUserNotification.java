/*
 * Sets the read-only contract for a role's notifications: a user notification maps notification
 * types to notifications, each notification lists its items and per-pane restrictions, and each
 * item gives its text and a focus key map per pane.
 */
package com.zalralix.client.common.notification;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

public interface MiUserNotification {

	MiKey getUserRole();

	MiMap<MiKey,MiNotification> getUserNotifications();

	//*** Inner interfaces ***

	public interface MiNotification {

		MiKey getUserRole();

		MiKey getNotificationType();

		MiText getTitle();

		MiKey getIcon();

		MiKey getWorkspaceName();

		MiKey getTargetPaneName();

		MiKey getTargetPaneField();

		MiList<MiKey> getWaypoints();

		MiList<MiNotificationItem> getNotificationItems();

		/**
		 * One data value map per notification item for the given pane, in item order.
		 */
		MiList<MiDataValueMap> getPaneRestriction(MiKey paneName);

		MiOpt<MiText> getPaneRestrictionTitle(MiKey paneName);

		MiKey getInstanceKey();
	}

	public interface MiNotificationItem {

		MiKey getUserRole();

		McStringDataValue getNotificationText();

		MiNotification getNotificationType();

		/**
		 * Focus key map for one waypoint or the target pane of the item's notification.
		 */
		McDataValueMap getFocusKeyMap(MiKey paneName);

		MiKey getInstanceKey();
	}
}
