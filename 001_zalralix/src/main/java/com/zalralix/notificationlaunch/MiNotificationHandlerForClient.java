package com.zalralix.notificationlaunch;

import com.zalralix.api.links.McClientLink;
import com.zalralix.util.MiText;

/**
 * Shows the user's notifications in the desktop's notification area; clicking one opens its link.
 */
public interface MiNotificationHandlerForClient {

	void deliverNotification(MiText title, MiText informationText, McClientLink link);

	void removeAllDeliveredNotifications();
}
