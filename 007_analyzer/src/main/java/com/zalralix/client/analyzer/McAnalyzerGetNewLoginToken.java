/*
 * Obtains a fresh user name, image and token for the current web user by applying that user's
 * login rule again through the client proxy. getNewLoginToken finds the client context, the
 * web-user principal and the rule bound to it, then invalidates the principal. It applies the rule
 * inside the current context and reads the new principal inside the resulting context. Missing
 * context, principal or rule, an exception, or an unexpected principal set all end in the empty
 * response from the no-argument constructor.
 */
package com.zalralix.client.analyzer;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.client.analyzer.protocol.responses.McGetNewLoginTokenResponse;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.security.Principal;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McAnalyzerGetNewLoginToken {

	private static final Logger logger = LoggerFactory.getLogger(McAnalyzerGetNewLoginToken.class);

	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private McAnalyzerGetNewLoginToken() {
		// Empty
	}

	/**
	 * Runs inside the new context. Only exactly one principal that is an
	 * McZalralixWebUserPrincipal yields a filled response; null, empty or multiple principals give
	 * the empty one.
	 */
	private static McGetNewLoginTokenResponse getNewLoginTokenFromClientContext(final MiClientContext clientContext, final MiClientContext newClientContext, final McZalralixWebUserPrincipal existingZalralixWebUserPrincipal,
			final MiKey zalralixWebUserLoginRule) {
		return McClientContextManager.runInContext(newClientContext, new PrivilegedAction<McGetNewLoginTokenResponse>() {
			@Override
			public McGetNewLoginTokenResponse run() {
				MiSet<Principal> newPrincipals = newClientContext.getPrincipalsFromLoginRule(zalralixWebUserLoginRule);
				if ((newPrincipals != null) && (newPrincipals.size() == 1)) {
					MiOpt<Principal> newPrincipalOpt = newPrincipals.getAny();
					// A set of size one should always yield a value; the assertion turns a
					// contradiction into an error instead of a silent empty response.
					McAssert.assertDefined(newPrincipalOpt, "Unexpected set of Principal's with size one without values");
					Principal newPrincipal = newPrincipalOpt.get();
					if (newPrincipal instanceof McZalralixWebUserPrincipal) {
						McZalralixWebUserPrincipal newZalralixWebUserPrincipal = (McZalralixWebUserPrincipal) newPrincipal;

						// The filled response carries the name, image and token read from the
						// newly created principal.
						return new McGetNewLoginTokenResponse(newZalralixWebUserPrincipal.getUserName(), newZalralixWebUserPrincipal.getUserImage(), newZalralixWebUserPrincipal.getUserToken());
					}
				}
				return new McGetNewLoginTokenResponse();
			}
		});
	}

	private static McGetNewLoginTokenResponse getNewLoginTokenFromClientContextMain(final MiClientProxy4Main clientProxy4Main, final MiClientContext clientContext, final McZalralixWebUserPrincipal existingZalralixWebUserPrincipal, final MiKey zalralixWebUserLoginRule) {
		// Rules are applied inside the current context and the result is read inside the new one,
		// so the two runInContext calls nest.
		return McClientContextManager.runInContext(clientContext, new PrivilegedAction<McGetNewLoginTokenResponse>() {
			@Override
			public McGetNewLoginTokenResponse run() {
				try {
					// The set passed to applyLoginRules holds only this one rule.
					MiClientContext newClientContext = clientProxy4Main.applyLoginRules(McTypeSafe.createHashSet(zalralixWebUserLoginRule));
					return getNewLoginTokenFromClientContext(clientContext, newClientContext, existingZalralixWebUserPrincipal, zalralixWebUserLoginRule);
				} catch (Exception e) {
					// Logged; an empty response is returned instead
					logger.warn("Applying the web-user login rule failed", e);
				}
				return new McGetNewLoginTokenResponse();
			}
		});
	}

	/**
	 * Each missing lookup falls through to the empty response at the end.
	 */
	public static McGetNewLoginTokenResponse getNewLoginToken() {
		MiClientMain clientMain = McClientMain.getInstance();
		MiClientProxy4Main clientProxy = clientMain.getClientProxy();
		MiOpt<MiClientContext> clientContextOpt = clientProxy.getClientContext();
		if (clientContextOpt.isDefined()) {
			MiClientContext clientContext = clientContextOpt.get();

			// The principal is looked up by its class through McJaasUtil; if none is present the
			// rule is never applied.
			MiOpt<McZalralixWebUserPrincipal> zalralixWebUserPrincipalOpt = McJaasUtil.getOptPrincipal(McZalralixWebUserPrincipal.class);
			if (zalralixWebUserPrincipalOpt.isDefined()) {
				McZalralixWebUserPrincipal zalralixWebUserPrincipal = zalralixWebUserPrincipalOpt.get();

				MiOpt<MiKey> zalralixWebUserLoginRuleOpt = clientContext.getLoginRuleFromPrincipal(zalralixWebUserPrincipal);
				if (zalralixWebUserLoginRuleOpt.isDefined()) {
					MiKey zalralixWebUserLoginRule = zalralixWebUserLoginRuleOpt.get();

					// Invalidate the existing principal before applying the login rule again
					zalralixWebUserPrincipal.invalidate();

					// The old principal is already invalidated here, so if applying the rule fails
					// it stays invalid and an empty response is returned.
					return getNewLoginTokenFromClientContextMain(clientProxy, clientContext, zalralixWebUserPrincipal, zalralixWebUserLoginRule);
				}
			}
		}
		return new McGetNewLoginTokenResponse();
	}

}
