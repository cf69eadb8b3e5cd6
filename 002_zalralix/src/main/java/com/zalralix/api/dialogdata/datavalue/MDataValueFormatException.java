package com.zalralix.api.dialogdata.datavalue;

/** A string that is not a valid value of the expected type. */
public class MDataValueFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public MDataValueFormatException(final String message) {
		super(message);
	}
}
