package com.zalralix.api.container.launcher.exception;

/**
 * A launched operation ended because its progress was interrupted, so the user may try again.
 */
public class McProgressException extends Exception {

	private static final long serialVersionUID = 1L;

	public McProgressException(final String message) {
		super(message);
	}
}
