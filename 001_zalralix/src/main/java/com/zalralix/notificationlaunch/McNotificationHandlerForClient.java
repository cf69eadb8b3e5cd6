/*
 * Shows client notifications as desktop tray messages through one lazily added TrayIcon held by a
 * singleton. Each delivery replaces the icon's click action with one that queues the
 * notification's link on the URL handler and handles it at once. removeAllDeliveredNotifications
 * takes the icon out of the tray, so the next delivery adds a new one. Both methods synchronize on
 * the instance, so a delivery and a removal never interleave.
 */
package com.zalralix.notificationlaunch;

import com.zalralix.api.links.McClientLink;
import com.zalralix.urlhandler.McUrlHandlerForClient;
import com.zalralix.util.MiText;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers notifications through the desktop's system tray (one tray icon while notifications are shown); a click on the
 * message queues the notification's link for the client. Without a system tray notifications are only logged.
 */
public final class McNotificationHandlerForClient implements MiNotificationHandlerForClient {

	private static final Logger logger = LoggerFactory.getLogger(McNotificationHandlerForClient.class);
	private static final McNotificationHandlerForClient INSTANCE = new McNotificationHandlerForClient();

	private TrayIcon trayIcon;

	private McNotificationHandlerForClient() {
	}

	public static MiNotificationHandlerForClient getHandler() {
		return INSTANCE;
	}

	@Override
	public synchronized void deliverNotification(final MiText title, final MiText informationText, final McClientLink link) {
		// In headless runs and on desktops without a tray, the notification is only logged.
		if(GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) {
			logger.info("Notification: {} - {} ({})", title.asString(), informationText.asString(), link);
			return;
		}
		try {
			if(this.trayIcon == null) {
				// The icon uses a blank 16 by 16 transparent image and the first notification's
				// title as its tooltip; the field is set only after add succeeds, so a failed add
				// is tried again on the next delivery.
				final TrayIcon icon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), title.asString());
				SystemTray.getSystemTray().add(icon);
				this.trayIcon = icon;
			}
			// Drops the previous notification's listener, so a click opens only the latest link.
			for(final java.awt.event.ActionListener listener : this.trayIcon.getActionListeners()) {
				this.trayIcon.removeActionListener(listener);
			}
			// Turns the link into text before the lambda, so the listener captures only this
			// string.
			final String url = link.toString();
			this.trayIcon.addActionListener(e -> {
				McUrlHandlerForClient.getHandler().addArgumentsToQueue(Collections.singletonList(url));
				McUrlHandlerForClient.getHandler().handleAllUnhandledUrls();
			});
			this.trayIcon.displayMessage(title.asString(), informationText.asString(), TrayIcon.MessageType.INFO);
		} catch(final AWTException e) {
			logger.warn("Could not show notification {}", title.asString(), e);
		}
	}

	@Override
	public synchronized void removeAllDeliveredNotifications() {
		if(this.trayIcon != null) {
			// Clearing the field makes the next delivery create and add a fresh icon.
			SystemTray.getSystemTray().remove(this.trayIcon);
			this.trayIcon = null;
		}
	}
}
