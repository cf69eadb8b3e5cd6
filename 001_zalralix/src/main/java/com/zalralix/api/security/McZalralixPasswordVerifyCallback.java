package com.zalralix.api.security;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

/**
 * Asks for user name and password; the login dialog offers a password reset when the server allows it.
 */
public final class McZalralixPasswordVerifyCallback extends McZalralixPrincipalCallback implements MiCanRestartLoginProcess {

	private static final long serialVersionUID = 1L;

	private final boolean allowResetPassword;

	public McZalralixPasswordVerifyCallback(final MiText message, final MiList<Locale> supportedLocales, final MiOpt<McZalralixPrincipal> principal,
			final boolean allowResetPassword) {
		super(message, supportedLocales, principal);
		this.allowResetPassword = allowResetPassword;
	}

	public boolean allowResetPassword() {
		return this.allowResetPassword;
	}
}
