package com.zalralix.api.appcall;

/** The server is too busy to take the call. */
public class MServerOverloadedException extends MServerException {
	private static final long serialVersionUID = 1L;

	public MServerOverloadedException(final String message) {
		super(message);
	}
}
