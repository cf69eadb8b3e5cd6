package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

/**
 * Asks for a Kerberos service ticket for the server (single sign-on). With a continuation, the server answers a previous
 * leg of the exchange.
 */
public final class McZalralixKerberosTicketCallback extends McZalralixPrincipalCallback {

	private static final long serialVersionUID = 1L;

	private final McKerberosSettings settings;
	private final MiOpt<McKerberosTokenContinuation> continuation;
	private final boolean doNotPrompt;

	public McZalralixKerberosTicketCallback(final MiText message, final MiList<Locale> supportedLocales, final MiOpt<McZalralixPrincipal> principal,
			final McKerberosSettings settings, final MiOpt<McKerberosTokenContinuation> continuation, final boolean doNotPrompt) {
		super(message, supportedLocales, principal);
		this.settings = settings;
		this.continuation = continuation;
		this.doNotPrompt = doNotPrompt;
	}

	public McKerberosSettings getSettings() {
		return this.settings;
	}

	public MiOpt<McKerberosTokenContinuation> getContinuation() {
		return this.continuation;
	}

	/** True when the user must not be asked for a password to get a ticket. */
	public boolean doNotPrompt() {
		return this.doNotPrompt;
	}

	public MiOpt<McZalralixUserPrincipal> getUserPrincipal() {
		return McOpt.safeDowncast(getPrincipal(), McZalralixUserPrincipal.class);
	}
}
