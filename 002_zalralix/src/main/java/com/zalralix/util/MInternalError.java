package com.zalralix.util;

/** An error in the program itself: a state the code does not expect. */
public class MInternalError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MInternalError(final String message) {
		super(message);
	}

	public MInternalError(final Throwable cause) {
		super(cause);
	}

	public MInternalError(final String message, final Throwable cause) {
		super(message, cause);
	}
}
