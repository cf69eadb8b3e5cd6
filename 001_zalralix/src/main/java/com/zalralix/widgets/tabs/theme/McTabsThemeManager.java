/*
 * A single shared holder of the one tabs theme, whose colours change through propertyChange.
 */
package com.zalralix.widgets.tabs.theme;

import org.eclipse.swt.graphics.RGB;

public final class McTabsThemeManager implements MiTabsThemeManager {

	private static final McTabsThemeManager INSTANCE = new McTabsThemeManager();

	private final MiTabsTheme currentTheme = new McTabsTheme("default");

	private McTabsThemeManager() {
	}

	public static McTabsThemeManager getInstance() {
		return INSTANCE;
	}

	@Override
	public MiTabsTheme getCurrentTheme() {
		return this.currentTheme;
	}

	@Override
	public void propertyChange(final String property, final RGB oldValue, final RGB newValue) {
		// Only ids that MeColor knows, with a non-null new value, are stored; any other change is
		// ignored. The old value is not read.
		if (MiTabsTheme.MeColor.get(property) != null && newValue != null) {
			this.currentTheme.setColor(property, newValue);
		}
	}
}
