package com.zalralix.api.security;

import javax.security.auth.callback.TextOutputCallback;

/**
 * A text for the user that the client may leave unshown when no login dialog has been visible.
 */
public final class McHideableTextOutputCallback extends TextOutputCallback {

	private static final long serialVersionUID = 1L;

	private final boolean hidden;

	public McHideableTextOutputCallback(final int messageType, final String message, final boolean hidden) {
		super(messageType, message);
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return this.hidden;
	}
}
