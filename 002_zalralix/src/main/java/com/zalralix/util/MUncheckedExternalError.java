package com.zalralix.util;

/** An external error passed through code that can not declare a checked exception. */
public class MUncheckedExternalError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MUncheckedExternalError(final String message, final Throwable cause) {
		super(message, cause);
	}
}
