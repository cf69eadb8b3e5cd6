package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.Locale;

/**
 * Asks the user for a new password (expired or forced change); the old one is asked for unless the server knows it.
 */
public final class McZalralixChangePasswordCallback extends McZalralixPrincipalCallback {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final MiKey databaseShortname;
	private final boolean askForOldPassword;

	public McZalralixChangePasswordCallback(final MiText message, final String userName, final MiKey databaseShortname, final boolean askForOldPassword) {
		super(message, McTypeSafe.<Locale> emptyList(), McOpt.none());
		this.userName = userName;
		this.databaseShortname = databaseShortname;
		this.askForOldPassword = askForOldPassword;
	}

	/** Empty when the user is to type it. */
	public String getUserName() {
		return this.userName;
	}

	public MiKey getDatabaseShortname() {
		return this.databaseShortname;
	}

	public boolean askForOldPassword() {
		return this.askForOldPassword;
	}
}
