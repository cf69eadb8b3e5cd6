/*
 * Names the user whose password should be reset through the user information, which also supplies
 * the login name.
 */
package com.zalralix.api.credentials;

import com.zalralix.api.security.McZalralixUserInformation;

/**
 * Asks the server to reset the user's password (or one-time-password account).
 */
public final class McPasswordResetCredentials implements MiUserCredentials {

	private static final long serialVersionUID = 1L;

	private final McZalralixUserInformation userInformation;

	public McPasswordResetCredentials(final McZalralixUserInformation userInformation) {
		this.userInformation = userInformation;
	}

	public McZalralixUserInformation getUserInformation() {
		return this.userInformation;
	}

	@Override
	public String getLoginName() {
		return this.userInformation.getUserName();
	}

	@Override
	public boolean isComplete() {
		// Complete as soon as the user name is non-empty, since no secret is involved. A null user
		// name fails here on isEmpty.
		return !getLoginName().isEmpty();
	}

	@Override
	public String toString() {
		return "McPasswordResetCredentials [" + this.userInformation + "]";
	}
}
