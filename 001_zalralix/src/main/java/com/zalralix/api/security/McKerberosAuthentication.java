/*
 * Gets a Kerberos service ticket: a JAAS login with the Krb5 login module fills a subject, GSS-API
 * context creation then runs as that subject, and the first context token plus the client's name
 * become the credentials before logout. setKerberosSettings must run first, since it supplies the
 * service name and the flag that decides whether the callback handler may prompt. A failed GSS
 * step becomes LoginExceptionWithCause; a failed logout after success becomes
 * LoginExceptionWithAuthenticatingCredentials, which still carries the ticket.
 */
package com.zalralix.api.security;

import com.zalralix.api.credentials.McKerberosTicketCredentials;
import com.zalralix.api.credentials.MiKerberosTicketCredentials;
import com.zalralix.util.McKey;
import com.zalralix.util.MiOpt;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Gets a Kerberos service ticket for the server through GSS-API: the user's cached ticket, or, with a callback handler and
 * GSS-API enabled by the settings, a login with the user's password.
 */
public class McKerberosAuthentication {

	private static final String KERBEROS_V5_OID = "1.2.840.113554.1.2.2";
	private static final String KRB5_LOGIN_MODULE = "com.sun.security.auth.module.Krb5LoginModule";

	/**
	 * Taken from the settings in setKerberosSettings; protected so subclasses can read or override
	 * it.
	 */
	protected boolean useGSSApi;
	private McKerberosSettings kerberosSettings;

	public void setKerberosSettings(final McKerberosSettings kerberosSettings) {
		this.kerberosSettings = kerberosSettings;
		this.useGSSApi = kerberosSettings.isGssApiEnabled();
	}

	protected McKerberosSettings getKerberosSettings() {
		return this.kerberosSettings;
	}

	public MiKerberosTicketCredentials getKerberosTicketCredentials(final MiOpt<CallbackHandler> callbackHandler,
			final MiOpt<McKerberosTokenContinuation> continuation) throws SecurityException, LoginException {
		return getKerberosCredentialsGSS(callbackHandler, continuation);
	}

	protected MiKerberosTicketCredentials getKerberosCredentialsGSS(final MiOpt<CallbackHandler> callbackHandler,
			final MiOpt<McKerberosTokenContinuation> continuation) throws LoginException {
		// Prompting needs both the settings flag and a handler; otherwise the module gets no
		// handler and doNotPrompt=true, leaving only the ticket cache.
		final boolean prompt = this.useGSSApi && callbackHandler.isDefined();
		// The configuration is passed in directly, so the entry name is never looked up in a
		// system JAAS file.
		final LoginContext loginContext = new LoginContext("zalralix-kerberos", null, prompt ? callbackHandler.get() : null, createConfiguration(prompt));
		loginContext.login();
		final MiKerberosTicketCredentials credentials;
		try {
			// Running inside Subject.doAs lets GSS-API use the Kerberos credentials the login put
			// into the subject.
			credentials = Subject.doAs(loginContext.getSubject(), (PrivilegedExceptionAction<MiKerberosTicketCredentials>)() -> initContext(continuation));
		} catch(final PrivilegedActionException e) {
			// A logout failure here is attached as suppressed, so the error from initContext stays
			// the one thrown.
			final LoginException failure = new LoginExceptionWithCause(e.getException());
			try {
				loginContext.logout();
			} catch(final LoginException logoutFailure) {
				failure.addSuppressed(logoutFailure);
			}
			throw failure;
		}
		try {
			loginContext.logout();
		} catch(final LoginException e) {
			// The ticket was already obtained, so it travels in the exception for callers that can
			// still use it.
			throw new LoginExceptionWithAuthenticatingCredentials(credentials, e);
		}
		return credentials;
	}

	private MiKerberosTicketCredentials initContext(final MiOpt<McKerberosTokenContinuation> continuation) throws GSSException {
		final GSSManager manager = GSSManager.getInstance();
		final Oid kerberos = new Oid(KERBEROS_V5_OID);
		final GSSName service = manager.createName(this.kerberosSettings.getServiceName().asString(), GSSName.NT_HOSTBASED_SERVICE);
		final GSSContext context = manager.createContext(service, kerberos, null, GSSContext.DEFAULT_LIFETIME);
		try {
			// Must be set before the first initSecContext call to take effect.
			context.requestMutualAuth(false);
			// With no continuation, an empty token starts the exchange; with one, the server's
			// token is fed in as the next leg.
			final byte[] input = continuation.isDefined() ? continuation.get().getClientToken() : new byte[0];
			final byte[] token = context.initSecContext(input, 0, input.length);
			return new McKerberosTicketCredentials(McKey.key(context.getSrcName().toString()), token);
		} finally {
			// Disposing in finally releases the context even when initSecContext or getSrcName
			// throws.
			context.dispose();
		}
	}

	private static Configuration createConfiguration(final boolean prompt) {
		final Map<String, String> options = new HashMap<>();
		options.put("useTicketCache", "true");
		options.put("doNotPrompt", Boolean.toString(!prompt));
		final AppConfigurationEntry entry = new AppConfigurationEntry(KRB5_LOGIN_MODULE, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
		return new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
				// Every application name gets the same single REQUIRED entry.
				return new AppConfigurationEntry[] {entry};
			}
		};
	}

	/** A login failure caused by another exception. */
	public static class LoginExceptionWithCause extends LoginException {

		private static final long serialVersionUID = 1L;

		public LoginExceptionWithCause(final Throwable cause) {
			// String.valueOf turns a null message into "null" instead of passing null on.
			super(String.valueOf(cause.getMessage()));
			initCause(cause);
		}
	}

	/** The ticket was obtained, but the Kerberos login could not be closed afterwards. */
	public static class LoginExceptionWithAuthenticatingCredentials extends LoginExceptionWithCause {

		private static final long serialVersionUID = 1L;

		private final MiKerberosTicketCredentials credentials;

		public LoginExceptionWithAuthenticatingCredentials(final MiKerberosTicketCredentials credentials, final Throwable cause) {
			super(cause);
			this.credentials = credentials;
		}

		public MiKerberosTicketCredentials getAuthenticatingKerberosTicketCredentials() {
			return this.credentials;
		}
	}
}
