/*
 * Names the default theme id, three tab-color keys, a collapsed-panel color key and a theme-change
 * key, and exposes the theme currently in use.
 */
package com.zalralix.client.layer.gui.theme;

public interface MiThemeManager extends MiHasColorDefinitions  {

	String DEFAULT_THEME = "defaultTheme";

	String TAB_COLOR_I = "com.zalralix.client.tabColorI";
	String TAB_COLOR_M = "com.zalralix.client.tabColorM";
	String TAB_COLOR_F = "com.zalralix.client.tabColorF";

	String CHANGE_CURRENT_THEME = "CHANGE_CURRENT_THEME";

	String COLOR_COLLAPSED_PANELS = "colorCollapsedPanels";

	MiTheme getCurrentTheme();

}
