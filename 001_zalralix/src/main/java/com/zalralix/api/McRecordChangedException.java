package com.zalralix.api;

/**
 * A record was changed by another user or in another workspace since it was read.
 */
public class McRecordChangedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public McRecordChangedException(final String message) {
		super(message);
	}
}
