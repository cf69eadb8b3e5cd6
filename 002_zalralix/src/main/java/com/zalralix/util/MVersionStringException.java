package com.zalralix.util;

/** A version string that is not of the form digits separated by dots. */
public class MVersionStringException extends Exception {
	private static final long serialVersionUID = 1L;

	public MVersionStringException(final String message) {
		super(message);
	}
}
