package com.zalralix.util.messages;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The language of the client: the JVM's default locale, which the client sets at start and at
 * login.
 */
public final class McLocaleManager {

	private McLocaleManager() {
	}

	public static Locale getClientLocale() {
		return Locale.getDefault();
	}

	public static void setDefaultLocale(final Locale locale) {
		if (locale != null && McLocaleUtil.isValidLocale(locale)) {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Orders locales by their display names, as the client's language sorts them.
	 */
	public static Comparator<Locale> getLocaleComparator() {
		final Collator collator = Collator.getInstance(getClientLocale());
		return (first, second) -> collator.compare(McLocaleUtil.getDisplayName(first), McLocaleUtil.getDisplayName(second));
	}
}
