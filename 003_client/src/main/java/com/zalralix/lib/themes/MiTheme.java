/*
 * Groups the current theme's settings into nested interfaces, one for each area of the workbench,
 * and reaches each through its own getter on the top-level interface, next to a few general
 * background colors and the compact pane height. Colors are SWT RGB values and icons are MiKey
 * keys. Optional settings such as fonts and item heights come as MiOpt, so a reader checks
 * isDefined before calling get, as McShelfRenderer does for the menu font.
 */
package com.zalralix.lib.themes;

import com.zalralix.ui.style.McColor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.graphics.RGB;

/**
 * The current theme's settings for the parts of the workbench.
 */
public interface MiTheme {

	/**
	 * McShelfRenderer reads the font, size and weight here to build its bold header font.
	 */
	interface MiMenuTheme {
		MiOpt<MiFontIdentifier> getMenuItemFont();

		/**
		 * McShelfRenderer reads this point size only when getMenuItemFont is defined, and pairs it
		 * with that font.
		 */
		int getMenuItemFontSize();

		/** SWT.NORMAL or SWT.BOLD. */
		int getMenuItemFontWeight();

		MiKey getMinimizeMenuIcon();

		RGB getSearchFieldPanelBackgroundColor();

		RGB getSearchFieldPanelBorderColor();

		MiOpt<Integer> getTreeItemHeight();

		boolean showItemIcons();
	}

	interface MiBrandingTheme {
		RGB getBackgroundGradientStart();

		RGB getBackgroundGradientEnd();

		boolean isVertical();

		MiKey getDefaultLogoName();

		/**
		 * Gives the logo's placement as an SWT alignment on each axis and a padding in pixels on
		 * each side.
		 */
		MiBackgroundImage getDefaultLogo();
	}

	interface MiSidebarTheme {
		RGB getSidebarTopColor();

		RGB getSidebarBottomColor();

		RGB getSidebarBorderColor();

		RGB getMenuDockBorderColor();

		RGB getMenuDockHighlightBorderColor();

		RGB getMenuDockCollapsedBackgroundTopColor();

		RGB getMenuDockCollapsedBackgroundBottomColor();

		RGB getMenuDockExpandedBackgroundTopColor();

		RGB getMenuDockExpandedBackgroundBottomColor();

		boolean getDockInfoTopToBottom();

		McColor.MeColorName getSidebarDockInfoColor();
	}

	interface MiNotificationsTheme {
		MiKey getHasNotificationsIcon();

		MiKey getNoNotificationsIcon();

		MiKey getRefreshIcon();

		MiOpt<Integer> getItemHeight();

		MiOpt<MiFontIdentifier> getNotificationFont();

		int getNotificationFontSize();

		int getNotificationFontWeight();

		RGB getNotificationsTopAreaStartColor();

		RGB getNotificationsTopAreaEndColor();

		RGB getNotificationsBottomAreaStartColor();

		RGB getNotificationsBottomAreaEndColor();

		RGB getNotificationsBottomLineColor();

		boolean showItemIcons();
	}

	/**
	 * Holds one border color for each focus state (focused, non-focused and potentially focused),
	 * each with a dirty variant.
	 */
	interface MiPaneBorderTheme {
		boolean isEnabled();

		RGB getFocused();

		RGB getFocusedDirty();

		RGB getNonFocused();

		RGB getNonFocusedDirty();

		RGB getPotentiallyFocused();

		RGB getPotentiallyFocusedDirty();
	}

	/** The tab highlight colors: initial, middle and final. */
	interface MiTabTheme {
		RGB getI();

		RGB getM();

		RGB getF();
	}

	interface MiTabsThemeAdditions {
		MiKey getShowFilterListIcon();

		MiKey getCloseFilterListIcon();

		RGB getTabFolderOutline();
	}

	String getId();

	MiMenuTheme getMenu();

	MiBrandingTheme getBranding();

	MiSidebarTheme getSidebar();

	MiNotificationsTheme getNotifications();

	MiPaneBorderTheme getPaneBorder();

	MiTabTheme getTab();

	/**
	 * Returns the tabs widget's own theme type; getTabsThemeAdditions supplies the filter list
	 * icons and the folder outline next to it.
	 */
	MiTabsTheme getTabsTheme();

	MiTabsThemeAdditions getTabsThemeAdditions();

	RGB getGeneralBackgroundColor();

	RGB getGeneralWidgetBackgroundColor();

	RGB getCompactFilterWidgetBackground();

	/** The height in pixels of a compacted pane. */
	int getDefaultCompactHeight();
}
