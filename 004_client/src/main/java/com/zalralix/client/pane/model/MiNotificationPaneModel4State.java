/*
 * Declares what a notification pane model offers its state layer: a map of user notifications
 * keyed by MiKey, entity-specific texts and action specs. Recalculation is requested with a sync
 * or async flag. Registered MiCallback objects hear about model changes and action enable-state
 * changes, and openWorkspace takes a notification plus an optional item.
 */
package com.zalralix.client.pane.model;

import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.MiEntitySpecificTextProvider;
import com.zalralix.client.common.notification.MiUserNotification;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

public interface MiNotificationPaneModel4State extends MiPaneModel4State {
	// === Methods ====================================================================================

	MiMap<MiKey, MiUserNotification> getNotificationMap();
	MiEntitySpecificTextProvider getEntitySpecificTextProvider();
	MiSet<MiActionSpec> getActions();

	boolean isRecalculationEnabled();
	void recalculateNotifications(boolean asyncRecalculation);

	interface MiCallback {
		void modelChanged();
		void actionEnableStateChanged();
	}

	void registerNotificationCallback(MiCallback callback);

	void openWorkspace(MiUserNotification.MiNotification notification, MiOpt<MiUserNotification.MiNotificationItem> notificationItem);

}
