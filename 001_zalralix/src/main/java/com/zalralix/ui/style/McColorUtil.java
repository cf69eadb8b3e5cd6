package com.zalralix.ui.style;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Helpers for theme color properties.
 */
public final class McColorUtil {

	private McColorUtil() {
	}

	/**
	 * An RGB as is, or parsed from a string "r,g,b"; null for null or unreadable values.
	 */
	public static RGB asRGB(final Object value) {
		if (value instanceof RGB) {
			return (RGB) value;
		}
		if (value instanceof String) {
			return StringConverter.asRGB((String) value, null);
		}
		return null;
	}

	/**
	 * The plain property name of a theme-scoped ("pluginId.themeId.name") or plugin-scoped
	 * ("pluginId.name") preference key; null when the key is neither.
	 */
	public static String getProperty(final String key, final String pluginId, final String themeId) {
		if (key == null || pluginId == null) {
			return null;
		}
		final String themePrefix = pluginId + "." + themeId + ".";
		if (themeId != null && key.startsWith(themePrefix)) {
			return key.substring(themePrefix.length());
		}
		final String pluginPrefix = pluginId + ".";
		if (key.startsWith(pluginPrefix)) {
			return key.substring(pluginPrefix.length());
		}
		return null;
	}
}
