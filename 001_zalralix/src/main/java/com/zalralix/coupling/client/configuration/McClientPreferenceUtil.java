/*
 * Looks up a server setting for one client preference by joining a fixed path prefix with the
 * key's string form and reading that environment entry as an optional setting.
 */
package com.zalralix.coupling.client.configuration;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The server's settings for client preferences, found in the environment under "client.preferences.NAME".
 */
public final class McClientPreferenceUtil {

	static final String PREFERENCES_PATH = "client.preferences.";

	private McClientPreferenceUtil() {
	}

	/**
	 * A key whose string form is "font" is read from "client.preferences.font".
	 */
	public static MiOpt<McClientPreferenceSetting> getSetting(final MiKey preferenceName) {
		return McEnvironmentManager.getEnvironment().getEnvironment(PREFERENCES_PATH + preferenceName.asString())
				.getValueOpt(McClientPreferenceSetting.class);
	}
}
