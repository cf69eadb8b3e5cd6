/*
 * Reads the menu dock title, text direction, font height and color once from the client/menudock
 * environment subtree, and falls back to fixed or theme values for settings that are absent. The
 * enum singleton's constructor works out all four values on first use of INSTANCE and stores them
 * in final fields, so later changes to the configuration or theme are not picked up. The getters
 * only return these stored values, except the color getter, which turns the stored RGB into an SWT
 * Color through the resource manager on each call.
 */
package com.zalralix.client.client.model.util;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.util.McKey;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Uses {@link McEnvironmentManager} as source for determining the menu dock title and settings.
 */
public enum McMenuDockInfo {
	INSTANCE;

	private final String CLIENT = "client";
	private final String MENU_DOCK = "menudock";

	private final String WARNING_TEXT = "Title";
	private final String TOP_TO_BOTTOM = "TopToBottom";
	private final String COLOR = "Color";
	private final String FONT_HEIGHT = "FontHeight";
	private final String menuDockTitle; // should be "" (empty string) if not found
	private final int fontHeight;
	private final boolean topToBottom;
	private final RGB color;

	private McMenuDockInfo() {
		// The lookup walks down two levels, client and then menudock. Each helper below asks this
		// node for one child and checks isDefined before reading it.
		MiEnvironment menuDockEnvironment = McEnvironmentManager.getEnvironment().getEnvironment(CLIENT).getEnvironment(
				MENU_DOCK);
		menuDockTitle = getMenuDockTitle(menuDockEnvironment);
		topToBottom = getTopToBottom(menuDockEnvironment);
		fontHeight = getFontHeight(menuDockEnvironment);
		color = getColor(menuDockEnvironment);
	}

	private String getMenuDockTitle(final MiEnvironment menuDockEnvironment) {
		MiEnvironment warningTextEnvironment = menuDockEnvironment.getEnvironment(WARNING_TEXT);
		if (warningTextEnvironment.isDefined()) {
			return warningTextEnvironment.getValue(McStringDataValue.class).stringValue();
		}
		return "";
	}

	private int getFontHeight(final MiEnvironment menuDockEnvironment) {
		MiEnvironment fontHeightEnvironment = menuDockEnvironment.getEnvironment(FONT_HEIGHT);
		if (fontHeightEnvironment.isDefined()) {
			String fontHeightString = fontHeightEnvironment.getValue(McStringDataValue.class).stringValue();
			try {
				// A defined but non-numeric value such as "large" throws here and falls through to
				// the default 12, just as an undefined entry does.
				return Integer.parseInt(fontHeightString);
			}
			catch (NumberFormatException e) {
				// use default value 12 instead
			}
		}
		return 12;
	}

	private boolean getTopToBottom(final MiEnvironment menuDockEnvironment) {
		MiEnvironment topToBottomEnvironment = menuDockEnvironment.getEnvironment(TOP_TO_BOTTOM);
		if (topToBottomEnvironment.isDefined()) {
			String topToBottomString = topToBottomEnvironment.getValue(McStringDataValue.class).stringValue();
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a defined
			// value such as "yes" gives false and never reaches the theme default.
			return Boolean.parseBoolean(topToBottomString);
		}
		return McThemeManager.getInstance().getCurrentTheme().getSidebar().getDockInfoTopToBottom();
	}

	private RGB getColor(final MiEnvironment menuDockEnvironment) {
		MiEnvironment colorEnvironment = menuDockEnvironment.getEnvironment(COLOR);

		// The theme's sidebar color is resolved first as the fallback. It is replaced only when
		// the configured value is defined and also parses as an RGB color.
		McColor.MeColorName sidebarDockInfoColor = McThemeManager.getInstance().getCurrentTheme().getSidebar().getSidebarDockInfoColor();
		McColor mcColor = McColor.color(sidebarDockInfoColor);
		if (colorEnvironment.isDefined()) {
			MiOpt<McColor> rgbColor = McColor.parseRgbColor(McKey.key(colorEnvironment.getValue(McStringDataValue.class).stringValue()));
			if (rgbColor.isDefined()) {
				mcColor = rgbColor.get();
			}
		}
		return mcColor.asRGB();
	}

	public String getMenuDockTitle() {
		return menuDockTitle;
	}

	public int getFontHeight() {
		return fontHeight;
	}

	public boolean isTopToBottom() {
		return topToBottom;
	}

	public Color getColor() {
		return McResourceManager.getInstance().getColor(color);
	}

}
