/*
 * Stands for a user whose login name is known but whose secret is not. Because isComplete is
 * always false, the user must be asked before these credentials are sent.
 */
package com.zalralix.api.credentials;

/**
 * A login name without a secret; never complete.
 */
public final class McEmptyCredentials implements MiUserCredentials {

	private static final long serialVersionUID = 1L;

	private final String loginName;

	public McEmptyCredentials(final String loginName) {
		this.loginName = loginName;
	}

	@Override
	public String getLoginName() {
		return this.loginName;
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public String toString() {
		return "McEmptyCredentials [" + this.loginName + "]";
	}
}
