package com.zalralix.client.client.proxy.local;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.security.auth.Subject;

/**
 * A logged-in session as the client sees it: the user's principal under each login rule granted, and the environment.
 */
final class McClientContext implements MiClientContext {

	private final Subject subject;
	private final Map<Principal, MiKey> rulesByPrincipal = new LinkedHashMap<>();
	private final MiEnvironment environment;

	/** @param granted the principals the server granted under a rule; a rule without gets one standing for the user under it */
	McClientContext(final Principal user, final Set<MiKey> loginRules, final Function<MiKey, Set<Principal>> granted, final MiEnvironment environment) {
		this(new Subject(), user, loginRules, granted, environment);
	}

	/** In the subject of the session's earlier context, which then holds these principals: code running as it sees the new ones. */
	McClientContext(final Subject subject, final Principal user, final Set<MiKey> loginRules, final Function<MiKey, Set<Principal>> granted,
			final MiEnvironment environment) {
		this.subject = subject;
		this.subject.getPrincipals().clear();
		this.environment = environment;
		this.subject.getPrincipals().add(user);
		for(final MiKey rule : loginRules) {
			final Set<Principal> principals = granted.apply(rule);
			if(principals.isEmpty()) {
				this.rulesByPrincipal.put(new McRulePrincipal(rule, user), rule);
			}
			for(final Principal principal : principals) {
				this.rulesByPrincipal.put(principal, rule);
			}
		}
		this.subject.getPrincipals().addAll(this.rulesByPrincipal.keySet());
	}

	@Override
	public Subject getSubject() {
		return this.subject;
	}

	@Override
	public MiEnvironment getEnvironment() {
		return this.environment;
	}

	@Override
	public synchronized MiSet<MiKey> getLoginRules() {
		final MiSet<MiKey> rules = McTypeSafe.createLinkedHashSet();
		rules.addAll(new LinkedHashSet<>(this.rulesByPrincipal.values()));
		return rules;
	}

	@Override
	public synchronized MiSet<Principal> getPrincipalsFromLoginRule(final MiKey loginRule) {
		final MiSet<Principal> principals = McTypeSafe.createLinkedHashSet();
		for(final Map.Entry<Principal, MiKey> entry : this.rulesByPrincipal.entrySet()) {
			if(entry.getValue().equalsTS(loginRule)) {
				principals.add(entry.getKey());
			}
		}
		return principals;
	}

	@Override
	public synchronized MiOpt<MiKey> getLoginRuleFromPrincipal(final Principal principal) {
		return McOpt.opt(this.rulesByPrincipal.get(principal));
	}

	@Override
	public synchronized void removePrincipal(final Principal principal) {
		this.rulesByPrincipal.remove(principal);
		this.subject.getPrincipals().remove(principal);
	}

	/** The user as logged in under one login rule. */
	private static final class McRulePrincipal implements Principal {
		private final MiKey rule;
		private final Principal user;

		McRulePrincipal(final MiKey rule, final Principal user) {
			this.rule = rule;
			this.user = user;
		}

		@Override
		public String getName() {
			return this.user.getName() + "@" + this.rule.asString();
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof McRulePrincipal && ((McRulePrincipal)obj).rule.equalsTS(this.rule) && ((McRulePrincipal)obj).user.equals(this.user);
		}

		@Override
		public int hashCode() {
			return this.rule.hashCode();
		}
	}
}
