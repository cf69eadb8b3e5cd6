/*
 * Checked exception for a missing login; a flag, false unless passed in, tells the caller whether
 * a new login token is needed.
 */
package com.zalralix.client.util;

final public class NotLoggedInException
		extends Exception {

	private final boolean newLoginTokenRequired;

	public NotLoggedInException(String message) {
		this(message, false);
	}

	public NotLoggedInException(String message, boolean newLoginTokenRequired) {
		super(message);
		this.newLoginTokenRequired = newLoginTokenRequired;
	}

	public boolean isNewLoginTokenRequired() {
		return this.newLoginTokenRequired;
	}

}
