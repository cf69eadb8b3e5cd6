package com.zalralix.eclipse.core.regionalsettings;

import java.util.Locale;

/**
 * Holds the settings the program formats with; they start as the operating system's.
 */
public final class McRegionalSettingsFactory {

	private static final McRegionalSettings REGIONAL_SETTINGS = createPlatformRegionalSettings();

	private McRegionalSettingsFactory() {
	}

	public static McRegionalSettings getRegionalSettings() {
		return REGIONAL_SETTINGS;
	}

	/**
	 * A fresh copy of the operating system's formats.
	 */
	public static McRegionalSettings createPlatformRegionalSettings() {
		return new McRegionalSettings(Locale.getDefault(Locale.Category.FORMAT));
	}
}
