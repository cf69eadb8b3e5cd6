/*
 * Holds, in final fields set once, a server version and its rule for client versions.
 * McHandshakeReader builds it from server.version and the compatibility keys.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersion;

import java.io.Serializable;

/**
 * The server's version and the client versions it accepts.
 */
public final class McVersionConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiVersion serverVersion;
	/**
	 * Stored as given; neither argument is checked for null.
	 */
	private final MiCompatibilityRule compatibilityRule;

	public McVersionConfiguration(final MiVersion serverVersion, final MiCompatibilityRule compatibilityRule) {
		this.serverVersion = serverVersion;
		this.compatibilityRule = compatibilityRule;
	}

	public MiVersion getServerVersion() {
		return this.serverVersion;
	}

	public MiCompatibilityRule getCompatibilityRule() {
		return this.compatibilityRule;
	}
}
