/*
 * Lazily created single instance of the default client theme. All behavior comes from
 * McAbstractClientTheme.
 */
package com.zalralix.client.layer.gui.theme;

public final class McDefaultClientTheme extends McAbstractClientTheme implements MiClientTheme, MiClientTheme.MiDetailedThemeSettings {
	private static McDefaultClientTheme themeInstance = null;

	private McDefaultClientTheme() {
		super();
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MiClientTheme getInstance() {
		if (themeInstance == null) {
			themeInstance = new McDefaultClientTheme();
		}

		return themeInstance;
	}
}
