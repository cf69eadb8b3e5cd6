package com.zalralix.api.env;

/** The versions of client, server and application do not go together. */
public class MVersionException extends Exception {
	private static final long serialVersionUID = 1L;

	public MVersionException(final String message) {
		super(message);
	}
}
