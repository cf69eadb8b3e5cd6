package com.zalralix.api;

/**
 * The login asks to go back to the connection settings.
 */
public class McLoginReconfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public McLoginReconfigurationException(final String message) {
		super(message);
	}
}
