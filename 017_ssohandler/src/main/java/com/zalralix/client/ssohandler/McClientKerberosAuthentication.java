/*
 * Obtains Kerberos ticket credentials for a client, trying Windows native single sign-on through
 * SSPI first when the native-sso system property allows it. When SSPI fails, it falls back to the
 * GSS path if it can, and otherwise it delegates to the inherited implementation. The SSPI path
 * builds a security context for the configured service name and returns the principal with the
 * resulting token.
 */
package com.zalralix.client.ssohandler;

import com.zalralix.api.credentials.McKerberosTicketCredentials;
import com.zalralix.api.credentials.MiKerberosTicketCredentials;
import com.zalralix.api.security.McKerberosAuthentication;
import com.zalralix.api.security.McKerberosTokenContinuation;
import com.zalralix.client.ssohandler.sspi.McWindowsCredentials;
import com.zalralix.client.ssohandler.sspi.McWindowsSecurityContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.configuration.McSystemProperty;
import com.sun.jna.platform.win32.Win32Exception;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McClientKerberosAuthentication extends McKerberosAuthentication {

	private static final Logger logger = LoggerFactory.getLogger(McClientKerberosAuthentication.class);

	/**
	 * This is fixed at construction, so later changes to the system property do not affect this
	 * instance.
	 */
	private final boolean useNativeSSO;

	public McClientKerberosAuthentication() {
		super();
		useNativeSSO = getNativeSSOProperty();
	}

	/**
	 * By default the native-sso property is set to true.
	 */
	private static boolean getNativeSSOProperty() {
		return McSystemProperty.getBoolean("native-sso").getElse(true);
	}

	@Override
	public MiKerberosTicketCredentials getKerberosTicketCredentials(
		MiOpt<CallbackHandler> callbackHandler, MiOpt<McKerberosTokenContinuation> continuation)
		throws SecurityException, LoginException {
		if(useNativeSSO) {
			try {
				// A continuation, when present, supplies the client token that is fed back into
				// SSPI; without one, the token stays empty and no input buffer is passed.
				final MiOpt<byte[]> token = continuation.map(McKerberosTokenContinuation::getClientToken);
				return getSSOCredentialsSSPI(token);
			} catch(final Exception e) {
				// only recover if gss api is enabled and handler is available
				if(!useGSSApi || !callbackHandler.isDefined()) {
					throw e;
				}
				if(logger.isErrorEnabled()) {
					logger.error("SSPI authentication failed", e);
				}
				// The fallback gets the same handler and continuation, so the GSS attempt starts
				// from the original input.
				return getKerberosCredentialsGSS(callbackHandler, continuation);
			}
		}
		// With native SSO off, the inherited implementation makes every decision.
		return super.getKerberosTicketCredentials(callbackHandler, continuation);
	}

	private MiKerberosTicketCredentials getSSOCredentialsSSPI(MiOpt<byte[]> continuationToken) throws LoginException {
		final String securityPackage = "Kerberos";
		final MiKey serviceName = getKerberosSettings().getServiceName();
		if(logger.isDebugEnabled()) {
			logger.debug("Trying to establish context for service name: {}", serviceName);
		}
		// Resources close in reverse order, so the security context is deleted before the
		// credentials handle it was built from is freed.
		try(final McWindowsCredentials userCred = McWindowsCredentials.getCurrent(securityPackage);
			final McWindowsSecurityContext ctx = McWindowsSecurityContext.initialize(userCred, serviceName.asString(), continuationToken);) {
			if(logger.isDebugEnabled()) {
				logger.debug("Context established for the user {}", userCred.getPrincipalName());
			}
			// The token is read here, while the context is still open.
			return new McKerberosTicketCredentials(McKey.key(userCred.getPrincipalName()), ctx.getToken());
		} catch(final Win32Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("Error during attempted SSPI service ticket retrieval: {}", e);
			}
			// Only Win32 errors are wrapped here; other exceptions reach the caller's fallback
			// logic unchanged.
			throw new LoginExceptionWithCause(e);
		}
	}

}
