/*
 * Holds a Kerberos principal with its ticket bytes and derives the login name from the principal.
 * The token is copied on the way in and on the way out, so neither the caller's array nor a
 * returned one can change the stored bytes.
 */
package com.zalralix.api.credentials;

import com.zalralix.util.MiKey;

import java.util.Arrays;

public final class McKerberosTicketCredentials implements MiKerberosTicketCredentials {

	private static final long serialVersionUID = 1L;

	private final MiKey principalName;
	private final byte[] token;

	public McKerberosTicketCredentials(final MiKey principalName, final byte[] token) {
		this.principalName = principalName;
		// A null token becomes an empty array, which makes isComplete false.
		this.token = token == null ? new byte[0] : Arrays.copyOf(token, token.length);
	}

	@Override
	public MiKey getPrincipalName() {
		return this.principalName;
	}

	@Override
	public byte[] getToken() {
		return Arrays.copyOf(this.token, this.token.length);
	}

	/** The login name is the principal without its realm. */
	@Override
	public String getLoginName() {
		final String name = this.principalName.asString();
		final int at = name.indexOf('@');
		// For "user@REALM" the index is 4, giving "user". Only the first '@' counts, and with no
		// '@' the whole name is returned.
		return at < 0 ? name : name.substring(0, at);
	}

	@Override
	public boolean isComplete() {
		return this.token.length > 0;
	}

	@Override
	public String toString() {
		return "McKerberosTicketCredentials [" + this.principalName + "]";
	}
}
