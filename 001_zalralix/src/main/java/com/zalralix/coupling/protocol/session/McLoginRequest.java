package com.zalralix.coupling.protocol.session;

import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.coupling.protocol.credentials.MeLogoutPolicy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Logs the connection in (again) as the principal, with the login rules asked for. A logout policy is given when a
 * logged-in session changes its user: it says which of the two logins ends.
 */
public final class McLoginRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final McZalralixPrincipal principal;
	private final Set<MiKey> loginRules;
	private final MeLogoutPolicy logoutPolicy;

	public McLoginRequest(final McZalralixPrincipal principal, final Iterable<MiKey> loginRules, final MiOpt<MeLogoutPolicy> logoutPolicy) {
		this.principal = principal;
		this.loginRules = new LinkedHashSet<>();
		for(final MiKey rule : loginRules) {
			this.loginRules.add(rule);
		}
		this.logoutPolicy = logoutPolicy.getElse(null);
	}

	public McZalralixPrincipal getPrincipal() {
		return this.principal;
	}

	public Set<MiKey> getLoginRules() {
		return new LinkedHashSet<>(this.loginRules);
	}

	/**
	 * @return the logout policy, or null when none was given.
	 */
	public MeLogoutPolicy getLogoutPolicy() {
		return this.logoutPolicy;
	}

	@Override
	public String toString() {
		return "McLoginRequest [" + this.principal + ", rules=" + this.loginRules + "]";
	}
}
