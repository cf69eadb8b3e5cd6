/*
 * Contract between a notification pane's state and its GUI. The state offers notifications keyed
 * by MiKey and tracks which tree nodes are expanded: nodeExpanded and nodeCollapsed record
 * changes, and getExpandedNodes reads them back. Workspaces open from a whole notification or from
 * one item. A registered callback is told when the notification state changes.
 */
package com.zalralix.client.pane.state;

import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.common.notification.MiUserNotification;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

public interface MiNotificationPaneState4Gui extends MiPaneState4Gui, MiFocusRequestable {

	MiMap<MiKey, MiUserNotification> getNotificationMap();

	void nodeExpanded(final MiKey nodePath);

	void nodeCollapsed(final MiKey nodePath);

	MiSet<MiKey> getExpandedNodes();

	void openWorkspace(final MiUserNotification.MiNotification notification);

	void openWorkspace(final MiUserNotification.MiNotificationItem notificationItem);

	MiList<MiPresentableAction> getActions();

	/**
	 * removeCallback takes no argument, so it names no particular callback to remove.
	 */
	void registerCallback(final MiCallback callback);

	void removeCallback();

	public interface MiCallback extends MiCommonFocusGuiCallback {

		void notificationStateChanged();

	}
}
