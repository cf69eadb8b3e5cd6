/*
 * The callback where the client answers with a chosen language, kept as an option.
 */
package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

public final class McLanguageCallback extends McAbstractLocaleCallback {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until setLocale is called; getLocale returns whatever option was last set, including
	 * an empty one.
	 */
	private MiOpt<Locale> locale = McOpt.none();

	public McLanguageCallback(final MiList<Locale> supportedLocales) {
		super(supportedLocales);
	}

	@Override
	public MiOpt<Locale> getLocale() {
		return this.locale;
	}

	public void setLocale(final MiOpt<Locale> locale) {
		this.locale = locale;
	}
}
