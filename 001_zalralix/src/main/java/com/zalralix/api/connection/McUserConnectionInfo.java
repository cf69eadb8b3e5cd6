/*
 * Carries the login inputs from construction to whoever starts the login. All three fields are
 * final, are set only by the constructor and have no setters.
 */
package com.zalralix.api.connection;

import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.Locale;

/**
 * Who logs in: database, language and the credentials known before the login dialog.
 */
public final class McUserConnectionInfo {

	private final MiKey databaseShortname;
	private final Locale userLocale;
	/**
	 * Wrapped in an option, so callers check it before use. When none is held, no secret is known
	 * beforehand.
	 */
	private final MiOpt<MiUserCredentials> userCredentials;

	public McUserConnectionInfo(final MiKey databaseShortname, final Locale userLocale, final MiOpt<MiUserCredentials> userCredentials) {
		this.databaseShortname = databaseShortname;
		this.userLocale = userLocale;
		this.userCredentials = userCredentials;
	}

	public MiKey getDatabaseShortname() {
		return this.databaseShortname;
	}

	public Locale getUserLocale() {
		return this.userLocale;
	}

	public MiOpt<MiUserCredentials> getUserCredentials() {
		return this.userCredentials;
	}
}
