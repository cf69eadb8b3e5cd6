package com.zalralix.util;

/** An error outside the program (server, network, files) that the caller must handle. */
public class MExternalError extends Exception {
	private static final long serialVersionUID = 1L;

	public MExternalError(final String message) {
		super(message);
	}

	public MExternalError(final Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}

	public MExternalError(final String message, final Throwable cause) {
		super(message, cause);
	}
}
