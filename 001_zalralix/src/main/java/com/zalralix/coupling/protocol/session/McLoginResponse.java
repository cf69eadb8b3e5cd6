package com.zalralix.coupling.protocol.session;

import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A successful login: the user (with the server's reconnect credentials), the session's environment values and the login
 * rules granted.
 */
public final class McLoginResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final McZalralixUserPrincipal principal;
	private final McEnvironment environment;
	private final Set<MiKey> loginRules;

	public McLoginResponse(final McZalralixUserPrincipal principal, final McEnvironment environment, final Set<MiKey> loginRules) {
		this.principal = principal;
		this.environment = environment;
		this.loginRules = new LinkedHashSet<>(loginRules);
	}

	public McZalralixUserPrincipal getPrincipal() {
		return this.principal;
	}

	public McEnvironment getEnvironment() {
		return this.environment;
	}

	public Set<MiKey> getLoginRules() {
		return new LinkedHashSet<>(this.loginRules);
	}
}
