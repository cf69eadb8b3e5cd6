package com.zalralix.util;

/** A screen layout that could not be parsed. */
public class MScreenLayoutParserException extends MParserException {
	private static final long serialVersionUID = 1L;

	public MScreenLayoutParserException(final String message) {
		super(message);
	}
}
