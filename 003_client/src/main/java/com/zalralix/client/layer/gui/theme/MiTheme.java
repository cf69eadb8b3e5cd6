/*
 * Extends the color-definition store with a theme id, a plugin id, and fixed RGB values for pane
 * borders, tab outline and background.
 */
package com.zalralix.client.layer.gui.theme;

import org.eclipse.swt.graphics.RGB;

public interface MiTheme extends MiHasColorDefinitions {

	String getId();

	String getPluginId();

	RGB getFocusedDirtyPaneBorder();

	RGB getFocusedPaneBorder();

	RGB getNonFocusedBorder();

	RGB getNonFocusedDirtyBorder();

	RGB getPotentiallyFocusedDirtyBorder();

	RGB getPotentiallyFocusedBorder();

	RGB getTabFolderOutline();

	RGB getGeneralBackground();

}
