/*
 * Holds a database user's login credentials next to the database and locale, and derives the
 * login, user and role names from them. The credentials field is the one mutable piece of state.
 * Its getter and setter are synchronized, and each derived name reads it once through
 * getCredentials, so it works from a single value. User information exists only once the
 * credentials are reconnect credentials. Until then the user name falls back to the login name and
 * the role is empty.
 */
package com.zalralix.api.security;

import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleUtil;

import java.util.Locale;

/**
 * A user of a database, with the credentials of the login. After a login the server's reconnect credentials, which carry
 * the resolved user name and role, replace the entered ones.
 */
public final class McZalralixUserPrincipal extends McZalralixPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final because setCredentials replaces it. It is guarded by this object's monitor through
	 * the synchronized accessors.
	 */
	private MiOpt<MiUserCredentials> credentials;

	public McZalralixUserPrincipal(final MiOpt<MiUserCredentials> credentials, final MiKey databaseShortname, final Locale locale) {
		super(databaseShortname, locale);
		this.credentials = credentials;
	}

	/** The credentials for the database and language of the given principal. */
	public McZalralixUserPrincipal(final MiUserCredentials credentials, final McZalralixPrincipal principal) {
		this(McOpt.opt(credentials), principal.getDatabaseShortname(), principal.getLocale());
	}

	public McZalralixUserPrincipal(final MiUserCredentials credentials, final MiKey databaseShortname) {
		// Without a given locale, the undefined locale from McLocaleUtil is used.
		this(McOpt.opt(credentials), databaseShortname, McLocaleUtil.UNDEFINED_LOCALE);
	}

	public synchronized MiOpt<MiUserCredentials> getCredentials() {
		return this.credentials;
	}

	public synchronized void setCredentials(final MiUserCredentials credentials) {
		this.credentials = McOpt.opt(credentials);
	}

	public McZalralixSystemPrincipal getSystemPrincipal() {
		return new McZalralixSystemPrincipal(this);
	}

	public String getLoginName() {
		final MiOpt<MiUserCredentials> current = getCredentials();
		// Empty string when no credentials are set.
		return current.isDefined() ? current.get().getLoginName() : "";
	}

	public String getUserName() {
		final MiOpt<McZalralixUserInformation> information = getUserInformation();
		return information.isDefined() ? information.get().getUserName() : getLoginName();
	}

	/** The role name, empty before the server has resolved it. */
	public String getUserRole() {
		final MiOpt<McZalralixUserInformation> information = getUserInformation();
		return information.isDefined() ? information.get().getRoleName() : "";
	}

	private MiOpt<McZalralixUserInformation> getUserInformation() {
		final MiOpt<MiUserCredentials> current = getCredentials();
		// Only reconnect credentials carry user information. Any other credentials type yields
		// none, as do absent credentials.
		if(current.isDefined() && current.get() instanceof MiReconnectCredentials) {
			return McOpt.opt(((MiReconnectCredentials)current.get()).getUserInformation());
		}
		return McOpt.none();
	}

	@Override
	public String getName() {
		// The resolved user name, or the login name before the server has resolved it.
		return getUserName();
	}

	@Override
	public String toString() {
		return "McZalralixUserPrincipal [" + getUserName() + ", " + getDatabaseShortname() + ", " + getLocale() + "]";
	}
}
