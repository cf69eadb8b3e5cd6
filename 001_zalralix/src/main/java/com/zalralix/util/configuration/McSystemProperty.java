package com.zalralix.util.configuration;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Reads Java system properties; the constants name the ones the client sets or reads.
 */
public final class McSystemProperty {

	public static final String IS_DEVELOPER = "zalralix.developer";

	public static final String MARK_TEXT_BY_LOCALE = "zalralix.markTextByLocale";

	public static final String CLIENT_SPLASH_SCREEEN = "zalralix.client.splashScreen";

	private McSystemProperty() {
	}

	public static MiOpt<String> getProperty(final String name) {
		return McOpt.opt(System.getProperty(name));
	}

	/**
	 * "true" in any case gives true, any other value false; no value gives none.
	 */
	public static MiOpt<Boolean> getBoolean(final String name) {
		return getProperty(name).map(value -> Boolean.valueOf(value.trim()));
	}

	/**
	 * None when the property is not set or not a whole number.
	 */
	public static MiOpt<Integer> getInteger(final String name) {
		final MiOpt<String> value = getProperty(name);
		if (value.isDefined()) {
			try {
				return McOpt.opt(Integer.valueOf(value.get().trim()));
			} catch (final NumberFormatException e) {
				return McOpt.none();
			}
		}
		return McOpt.none();
	}
}
