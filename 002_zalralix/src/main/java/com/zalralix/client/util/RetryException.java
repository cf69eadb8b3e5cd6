package com.zalralix.client.util;

/** The server call must be made again on a new connection. */
public class RetryException extends Exception {
	private static final long serialVersionUID = 1L;

	public RetryException() {
		super("Retry");
	}
}
