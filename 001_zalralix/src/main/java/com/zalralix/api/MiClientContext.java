package com.zalralix.api;

import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * A logged-in session: the JAAS subject with the principals each login rule gave, and the session's environment.
 */
public interface MiClientContext {

	Subject getSubject();

	MiEnvironment getEnvironment();

	MiSet<MiKey> getLoginRules();

	MiSet<Principal> getPrincipalsFromLoginRule(MiKey loginRule);

	MiOpt<MiKey> getLoginRuleFromPrincipal(Principal principal);

	void removePrincipal(Principal principal);
}
