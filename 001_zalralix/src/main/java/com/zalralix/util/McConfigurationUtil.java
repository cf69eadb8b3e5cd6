package com.zalralix.util;

/**
 * Settings of the installation, given as system properties (e.g. in config.ini).
 */
public class McConfigurationUtil {

	protected McConfigurationUtil() {
	}

	protected static MiKey getConfigurationSetting(final String name, final String defaultValue) {
		return McKey.key(System.getProperty(name, defaultValue));
	}
}
