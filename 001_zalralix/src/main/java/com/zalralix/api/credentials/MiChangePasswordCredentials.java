package com.zalralix.api.credentials;

/**
 * Credentials that ask the server to change the user's password.
 */
public interface MiChangePasswordCredentials extends MiUserCredentials {

	String getUserName();

	String getOldPassword();

	String getNewPassword();

	/** Asks the user for the passwords. */
	interface Factory {
		MiChangePasswordCredentials createChangePasswordCredentials(String userName);
	}
}
