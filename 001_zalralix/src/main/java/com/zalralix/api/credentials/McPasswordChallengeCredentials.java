package com.zalralix.api.credentials;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Login name and password of a user other than the logged-in one (change user, other accounts), checked by the server
 * before it acts for that user.
 */
public final class McPasswordChallengeCredentials implements MiUserCredentials {

	private static final long serialVersionUID = 1L;

	private final String loginName;
	private final byte[] password;

	public McPasswordChallengeCredentials(final String loginName, final String password) {
		this.loginName = loginName;
		this.password = password == null ? null : password.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getLoginName() {
		return this.loginName;
	}

	public byte[] takePassword() {
		return this.password == null ? new byte[0] : Arrays.copyOf(this.password, this.password.length);
	}

	@Override
	public boolean isComplete() {
		return this.loginName != null && !this.loginName.isEmpty() && this.password != null;
	}

	@Override
	public String toString() {
		return "McPasswordChallengeCredentials [" + this.loginName + "]";
	}
}
