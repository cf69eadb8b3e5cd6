package com.zalralix.api.security;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;
import java.util.Locale;

import javax.security.auth.callback.Callback;

/**
 * A login callback that asks for a language among the ones the server supports.
 */
public abstract class McAbstractLocaleCallback implements Callback, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiList<Locale> supportedLocales;

	protected McAbstractLocaleCallback(final MiList<Locale> supportedLocales) {
		// The client sorts the list in place (login dialog, language preferences)
		this.supportedLocales = McTypeSafe.createArrayList(supportedLocales);
	}

	public MiList<Locale> getSupportedLocales() {
		return this.supportedLocales;
	}

	public abstract MiOpt<Locale> getLocale();
}
