/*
 * Lists the general icons by the key each one is looked up under. The key is built once per
 * constant, and get returns that same key.
 */
package com.zalralix.util.icons;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The names of the client's general icons, as the resource factory looks them up.
 */
public enum MeGeneralIconsProvider {
	DEFAULT_MENU_GROUP("default_menu_group"),
	DEFAULT_NOTIFICATION("default_notification"),
	DEFAULT_VALUE_PICKER_PANEL_GROUP("default_value_picker_panel_group"),
	DEFAULT_WORKSPACE_TAB("default_workspace_tab"),
	MACOS_TRAY("macos_tray"),
	MACOS_TRAY_ALERT("macos_tray_alert"),
	MENU_VIEW("menu_view"),
	NOTIFICATION("notification"),
	NO_ACCESS_BRANCH("no_access_branch"),
	OUTDATED_BRANCH("outdated_branch"),
	PANE_UNDER_CONSTRUCTION("pane_under_construction"),
	SPLASH_SCREEN("splash_screen"),
	TRANSPARENT_16x16("transparent_16x16"),
	UP_TO_DATE_BRANCH("up_to_date_branch"),
	WINDOWS_TRAY("windows_tray");

	private final MiKey name;

	MeGeneralIconsProvider(final String name) {
		// Each key is the constant's name in lower case, for example MACOS_TRAY gives macos_tray
		// and TRANSPARENT_16x16 gives transparent_16x16.
		this.name = McKey.key(name);
	}

	public MiKey get() {
		return this.name;
	}
}
