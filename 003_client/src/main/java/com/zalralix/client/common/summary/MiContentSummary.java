/*
 * Read access to a summary: the root tray menu node, the notification-center links and an
 * information count.
 */
package com.zalralix.client.common.summary;

import com.zalralix.util.typesafe.MiList;

public interface MiContentSummary {

	MiTrayMenuNode getTrayMenuNode();

	MiList<MiNotificationCenterLink> getNotifications();

	int getInformationCount();

}
