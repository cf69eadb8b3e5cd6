/*
 * Identifies a login by database short name and locale only, with no user attached. Equality and
 * the hash code both rest on these two values: the hash uses the short name's string form together
 * with the locale.
 */
package com.zalralix.api.security;

import com.zalralix.util.MiKey;

import java.util.Locale;
import java.util.Objects;

/**
 * The database and language of a login, without a user.
 */
public final class McZalralixSystemPrincipal extends McZalralixPrincipal {

	private static final long serialVersionUID = 1L;

	public McZalralixSystemPrincipal(final MiKey databaseShortname, final Locale locale) {
		super(databaseShortname, locale);
	}

	/** The database and language of the given principal. */
	public McZalralixSystemPrincipal(final McZalralixPrincipal principal) {
		// Takes only the database and locale, so anything a subclass adds, such as a user
		// principal's credentials, is left behind.
		this(principal.getDatabaseShortname(), principal.getLocale());
	}

	@Override
	public String getName() {
		// No user is known, so the principal's name is the database short name.
		return getDatabaseShortname().asString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Only another system principal can be equal. A user principal with the same database and
		// locale is not.
		if(!(obj instanceof McZalralixSystemPrincipal)) {
			return false;
		}
		final McZalralixSystemPrincipal other = (McZalralixSystemPrincipal)obj;
		return getDatabaseShortname().equalsTS(other.getDatabaseShortname()) && Objects.equals(getLocale(), other.getLocale());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getDatabaseShortname().asString(), getLocale());
	}

	@Override
	public String toString() {
		return "McZalralixSystemPrincipal [" + getDatabaseShortname() + ", " + getLocale() + "]";
	}
}
