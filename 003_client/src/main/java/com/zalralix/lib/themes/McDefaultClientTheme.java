/*
 * Supplies one shared default client theme, created on the first getInstance call; the
 * synchronized method keeps concurrent first calls from creating two.
 */
package com.zalralix.lib.themes;

import com.zalralix.client.layer.gui.theme.McAbstractClientTheme;

public final class McDefaultClientTheme extends McAbstractClientTheme implements MiClientTheme {

	private static McDefaultClientTheme instance;

	private McDefaultClientTheme() {
	}

	public static synchronized MiClientTheme getInstance() {
		if (instance == null) {
			instance = new McDefaultClientTheme();
		}
		return instance;
	}
}
