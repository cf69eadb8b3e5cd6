/*
 * Pairs existing user credentials with an old and a new password for a password change. The login
 * name and user name both come from the wrapped credentials, which therefore must be non-null
 * whenever either getter or toString is called.
 */
package com.zalralix.api.credentials;

public final class McChangePasswordCredentials implements MiChangePasswordCredentials {

	private static final long serialVersionUID = 1L;

	private final MiUserCredentials userCredentials;
	private final String oldPassword;
	private final String newPassword;

	public McChangePasswordCredentials(final MiUserCredentials userCredentials, final String oldPassword, final String newPassword) {
		this.userCredentials = userCredentials;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public MiUserCredentials getUserCredentials() {
		return this.userCredentials;
	}

	@Override
	public String getUserName() {
		return this.userCredentials.getLoginName();
	}

	@Override
	public String getLoginName() {
		return this.userCredentials.getLoginName();
	}

	@Override
	public String getOldPassword() {
		return this.oldPassword;
	}

	@Override
	public String getNewPassword() {
		return this.newPassword;
	}

	@Override
	public boolean isComplete() {
		// An empty old password passes but an empty new one does not: old "" with new "x" is
		// complete, while old "x" with new "" is not.
		return this.oldPassword != null && this.newPassword != null && !this.newPassword.isEmpty();
	}

	@Override
	public String toString() {
		return "McChangePasswordCredentials [" + getLoginName() + "]";
	}
}
