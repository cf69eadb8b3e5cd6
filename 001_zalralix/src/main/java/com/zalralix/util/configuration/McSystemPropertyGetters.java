package com.zalralix.util.configuration;

import org.slf4j.Logger;

import com.zalralix.util.MiOpt;

public final class McSystemPropertyGetters {

	private McSystemPropertyGetters() {
	}

	/**
	 * Reads the integer property "prefix.name". A missing value gives the default; a value that is
	 * not a number or lies outside [min, max] is logged and gives the default too.
	 */
	public static int getSystemProperty(final String prefix, final String name, final int min, final int max, final int defaultValue,
			final Logger logger) {
		final String property = prefix + "." + name;
		final MiOpt<String> text = McSystemProperty.getProperty(property);
		if (text.isNone()) {
			return defaultValue;
		}
		final MiOpt<Integer> value = McSystemProperty.getInteger(property);
		if (value.isDefined() && value.get().intValue() >= min && value.get().intValue() <= max) {
			return value.get().intValue();
		}
		if (logger.isWarnEnabled()) {
			logger.warn("System property {}={} is not a number in [{}, {}]; {} is used", property, text.get(), min, max, defaultValue);
		}
		return defaultValue;
	}
}
