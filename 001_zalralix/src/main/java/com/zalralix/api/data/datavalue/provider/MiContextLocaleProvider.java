package com.zalralix.api.data.datavalue.provider;

import java.util.Locale;

import com.zalralix.util.MiOpt;

/**
 * Knows the locale popup titles are shown in.
 */
public interface MiContextLocaleProvider {

	MiOpt<Locale> getContextLocale();
}
