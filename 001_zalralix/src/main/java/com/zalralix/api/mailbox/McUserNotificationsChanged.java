package com.zalralix.api.mailbox;

/**
 * Tells the client that the user's notifications have changed.
 */
public final class McUserNotificationsChanged implements MiMessage {

	private static final long serialVersionUID = 1L;
}
