package com.zalralix.api.security;

import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.security.Principal;

/**
 * The OAuth client id and access token of the chat widget service, granted at login.
 */
public final class McKonaPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey clientID;
	private final MiKey accessToken;

	public McKonaPrincipal(final MiKey clientID, final MiKey accessToken) {
		this.clientID = clientID;
		this.accessToken = accessToken;
	}

	public MiKey getClientID() {
		return this.clientID;
	}

	public MiKey getAccessToken() {
		return this.accessToken;
	}

	@Override
	public String getName() {
		return this.clientID.asString();
	}
}
