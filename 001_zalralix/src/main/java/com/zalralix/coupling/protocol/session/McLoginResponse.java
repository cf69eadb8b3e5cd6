package com.zalralix.coupling.protocol.session;

import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A successful login: the user (with the server's reconnect credentials), the session's environment values and the login
 * rules granted, with the principals the server grants under a rule (a web user with its token), if any.
 */
public final class McLoginResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final McZalralixUserPrincipal principal;
	private final McEnvironment environment;
	private final Set<MiKey> loginRules;

	private final LinkedHashMap<MiKey, LinkedHashSet<Principal>> rulePrincipals = new LinkedHashMap<>();

	public McLoginResponse(final McZalralixUserPrincipal principal, final McEnvironment environment, final Set<MiKey> loginRules) {
		this(principal, environment, loginRules, Map.of());
	}

	public McLoginResponse(final McZalralixUserPrincipal principal, final McEnvironment environment, final Set<MiKey> loginRules,
			final Map<MiKey, ? extends Set<? extends Principal>> rulePrincipals) {
		this.principal = principal;
		this.environment = environment;
		this.loginRules = new LinkedHashSet<>(loginRules);
		rulePrincipals.forEach((rule, principals) -> this.rulePrincipals.put(rule, new LinkedHashSet<>(principals)));
	}

	/** The principals granted under a login rule; empty for a rule that has none of its own. */
	public Set<Principal> getRulePrincipals(final MiKey loginRule) {
		final Set<Principal> principals = this.rulePrincipals.get(loginRule);
		return principals == null ? Set.of() : new LinkedHashSet<>(principals);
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
