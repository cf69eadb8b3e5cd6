package com.zalralix.api;

import com.zalralix.util.MiId;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.MiErrorInformation;

/**
 * A failed call whose message is meant for the user, with the server's message id when there is one.
 */
public class McCallException extends Exception implements MiErrorInformation {

	private static final long serialVersionUID = 1L;

	private final MiText displayMessage;
	private final MiId msgId;

	public McCallException(final MiText displayMessage) {
		this(displayMessage, null, null);
	}

	public McCallException(final MiText displayMessage, final Throwable cause) {
		this(displayMessage, null, cause);
	}

	public McCallException(final MiText displayMessage, final MiId msgId, final Throwable cause) {
		super(displayMessage.asString(), cause);
		this.displayMessage = displayMessage;
		this.msgId = msgId;
	}

	/** null when the server gave none. */
	public MiId getMsgId() {
		return this.msgId;
	}

	@Override
	public MiText getDisplayMessage() {
		return this.displayMessage;
	}

	@Override
	public boolean showStackTrace() {
		return false;
	}
}
