/*
 * Marks a principal callback as a system login, which asks only for database and language. Both
 * constructors pass everything to the parent, and the class adds no state of its own.
 */
package com.zalralix.api.security;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

/**
 * Asks for database and language only (system login).
 */
public final class McZalralixSystemPrincipalCallback extends McZalralixPrincipalCallback {

	private static final long serialVersionUID = 1L;

	public McZalralixSystemPrincipalCallback(final MiText message, final MiList<Locale> supportedLocales, final MiOpt<McZalralixPrincipal> principal) {
		super(message, supportedLocales, principal);
	}

	public McZalralixSystemPrincipalCallback(final McZalralixPrincipalCallback callback) {
		super(callback);
	}
}
