/*
 * Base for login principals, holding the target database short name and the locale; it leaves
 * getName from Principal to its subclasses, so each concrete principal has to supply its own name.
 */
package com.zalralix.api.security;

import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

/**
 * Who logs in to which database, in which language.
 */
public abstract class McZalralixPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey databaseShortname;
	private final Locale locale;

	protected McZalralixPrincipal(final MiKey databaseShortname, final Locale locale) {
		this.databaseShortname = databaseShortname;
		this.locale = locale;
	}

	public MiKey getDatabaseShortname() {
		return this.databaseShortname;
	}

	public Locale getLocale() {
		return this.locale;
	}
}
