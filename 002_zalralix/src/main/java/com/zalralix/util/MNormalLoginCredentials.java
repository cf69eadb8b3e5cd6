package com.zalralix.util;

/** User name and password. */
public class MNormalLoginCredentials extends MLoginCredentials {
	private final String userName;
	private final String password;

	public MNormalLoginCredentials(final String userName, final String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}
}
