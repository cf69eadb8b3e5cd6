package com.zalralix.api.security;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The token of a Kerberos exchange that takes more than one leg: the client feeds it to its security context.
 */
public final class McKerberosTokenContinuation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] clientToken;

	public McKerberosTokenContinuation(final byte[] clientToken) {
		this.clientToken = Arrays.copyOf(clientToken, clientToken.length);
	}

	public byte[] getClientToken() {
		return Arrays.copyOf(this.clientToken, this.clientToken.length);
	}
}
