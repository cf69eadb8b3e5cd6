/*
 * Holds client configuration keys, each resolved once when the class initializes.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.util.McConfigurationUtil;
import com.zalralix.util.MiKey;

public class McClientConfigurationUtil extends McConfigurationUtil {

	public static final MiKey MENU_SPEC;

	static {
		// Resolved from the menu-spec setting name, with "GlobalMenu" passed alongside.
		MENU_SPEC = getConfigurationSetting("com.zalralix.client.menu-spec", "GlobalMenu");
	}

}
