package com.zalralix.api.appcall;

import java.io.IOException;

/** The web server answered a call with an error status. */
public class MServerException extends IOException {
	private static final long serialVersionUID = 1L;

	public MServerException(final String message) {
		super(message);
	}
}
