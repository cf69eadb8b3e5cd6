package com.zalralix.util.messages;

import java.util.Locale;

/**
 * Conversions between locales and their "dictionary" form, e.g. "da_DK" (as the -nl argument).
 */
public final class McLocaleUtil {

	public static final Locale UNDEFINED_LOCALE = Locale.ROOT;

	private McLocaleUtil() {
	}

	/**
	 * A locale with a language is valid; null and the undefined locale are not.
	 */
	public static boolean isValidLocale(final Locale locale) {
		return locale != null && !locale.getLanguage().isEmpty();
	}

	/**
	 * "da_DK" for Danish in Denmark; the empty string for an invalid locale.
	 */
	public static String localeToDictionary(final Locale locale) {
		return isValidLocale(locale) ? locale.toString() : "";
	}

	public static Locale dictionaryToLocale(final String dictionary) {
		return stringToLocale(dictionary);
	}

	/**
	 * Reads "da", "da_DK" or "da-DK"; anything without a language gives UNDEFINED_LOCALE.
	 */
	public static Locale stringToLocale(final String text) {
		if (text == null) {
			return UNDEFINED_LOCALE;
		}
		final Locale locale = Locale.forLanguageTag(text.trim().replace('_', '-'));
		return isValidLocale(locale) ? locale : UNDEFINED_LOCALE;
	}

	/**
	 * The locale's name in its own language, e.g. "dansk (Danmark)".
	 */
	public static String getDisplayName(final Locale locale) {
		return locale.getDisplayName(locale);
	}
}
