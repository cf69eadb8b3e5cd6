package com.zalralix.widgets.tabs.theme;

import org.eclipse.swt.graphics.RGB;

/** Holds the current tabs theme and takes changes of its colours. */
public interface MiTabsThemeManager {

	MiTabsTheme getCurrentTheme();

	/** @param property the id of the changed colour */
	void propertyChange(String property, RGB oldValue, RGB newValue);
}
