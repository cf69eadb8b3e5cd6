/*
 * Contract for a menu theme that takes colors and values by string id and tells its listeners when
 * they change. The nested enums tie those ids to the known colors and toggles. Their get methods
 * scan every constant and return null for an unknown id, so callers must check for null.
 */
package com.zalralix.ui.theme;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.RGB;

/**
 * The colors and toggles of the menu, filled from a theme and kept current by property events.
 */
public interface MiMenuTheme extends IPropertyChangeListener {

	/**
	 * Each state (normal, hover, selected) has top/bottom and gradient start/end colors, in a
	 * plain and a dark variant.
	 */
	enum MeColor {
		MENU_NORMAL_TOP("menuNormalTop"),
		MENU_NORMAL_BOTTOM("menuNormalBottom"),
		MENU_HOVER_TOP("menuHoverTop"),
		MENU_HOVER_BOTTOM("menuHoverBottom"),
		MENU_SELECTED_TOP("menuSelectedTop"),
		MENU_SELECTED_BOTTOM("menuSelectedBottom"),
		MENU_DARK_NORMAL_TOP("menuDarkNormalTop"),
		MENU_DARK_NORMAL_BOTTOM("menuDarkNormalBottom"),
		MENU_DARK_HOVER_TOP("menuDarkHoverTop"),
		MENU_DARK_HOVER_BOTTOM("menuDarkHoverBottom"),
		MENU_DARK_SELECTED_TOP("menuDarkSelectedTop"),
		MENU_DARK_SELECTED_BOTTOM("menuDarkSelectedBottom"),
		MENU_NORMAL_GRADIENT_START("menuNormalGradientStart"),
		MENU_NORMAL_GRADIENT_END("menuNormalGradientEnd"),
		MENU_SELECTED_GRADIENT_START("menuSelectedGradientStart"),
		MENU_SELECTED_GRADIENT_END("menuSelectedGradientEnd"),
		MENU_HOVER_GRADIENT_START("menuHoverGradientStart"),
		MENU_HOVER_GRADIENT_END("menuHoverGradientEnd"),
		MENU_DARK_NORMAL_GRADIENT_START("menuDarkNormalGradientStart"),
		MENU_DARK_NORMAL_GRADIENT_END("menuDarkNormalGradientEnd"),
		MENU_DARK_SELECTED_GRADIENT_START("menuDarkSelectedGradientStart"),
		MENU_DARK_SELECTED_GRADIENT_END("menuDarkSelectedGradientEnd"),
		MENU_DARK_HOVER_GRADIENT_START("menuDarkHoverGradientStart"),
		MENU_DARK_HOVER_GRADIENT_END("menuDarkHoverGradientEnd");

		private final String id;

		MeColor(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/** The color of the id; null for any other id. */
		public static MeColor get(final String id) {
			// Linear scan over all constants. Since equals is called on the constant's id, a null
			// id matches nothing and gives null instead of throwing.
			for (final MeColor color : values()) {
				if (color.id.equals(id)) {
					return color;
				}
			}
			return null;
		}
	}

	enum MeToggle {
		MENU_MORE_MENU_CONTRAST("menuMoreMenuContrast");

		private final String id;

		MeToggle(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/** The toggle of the id; null for any other id. */
		public static MeToggle get(final String id) {
			// Same lookup as MeColor.get, and null or unknown ids also give null.
			for (final MeToggle toggle : values()) {
				if (toggle.id.equals(id)) {
					return toggle;
				}
			}
			return null;
		}
	}

	/**
	 * Takes no arguments, so listeners read the new state from the theme itself.
	 */
	interface MiChangeListener {
		void changed();
	}

	void setColor(String id, RGB value);

	void setValue(String id, Object value);

	void setPluginId(String pluginId);

	void setThemeId(String themeId);

	void addChangeListener(MiChangeListener listener);

	void removeChangeListener(MiChangeListener listener);
}
