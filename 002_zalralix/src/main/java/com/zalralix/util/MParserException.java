package com.zalralix.util;

/** Input that a parser could not read; the message names the line and shows the input around it. */
public class MParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public MParserException(final String message) {
		super(message);
	}
}
