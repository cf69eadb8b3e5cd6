package com.zalralix.api.security;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * The server's Kerberos service (host-based name, e.g. "zalralix@server.example.org") and whether the client may ask for a
 * ticket through GSS-API with the user's password when no cached ticket exists.
 */
public final class McKerberosSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey serviceName;
	private final boolean gssApiEnabled;

	public McKerberosSettings(final MiKey serviceName, final boolean gssApiEnabled) {
		this.serviceName = serviceName;
		this.gssApiEnabled = gssApiEnabled;
	}

	public MiKey getServiceName() {
		return this.serviceName;
	}

	public boolean isGssApiEnabled() {
		return this.gssApiEnabled;
	}

	@Override
	public String toString() {
		return "McKerberosSettings [" + this.serviceName + ", gss=" + this.gssApiEnabled + "]";
	}
}
