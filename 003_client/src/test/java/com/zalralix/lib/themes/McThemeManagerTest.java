package com.zalralix.lib.themes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.client.layer.gui.theme.McColorDefinition;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class McThemeManagerTest {

	/**
	 * Preferences > Colors: a contributed color is the page's default, a color stored earlier (the last session's) and a
	 * toggle changed now reach the current theme.
	 */
	@Test
	void theColorsPageValuesReachTheCurrentTheme() {
		final McThemeManager manager = McClientThemeManager.getClientInstance();
		final McColorDefinition search = new McColorDefinition("searchFieldPanelBackground", "Menu search background", McThemeManager.PLUGIN_ID);
		search.setValue("240,240,240");
		manager.addColorDefinition(search);
		final McColorDefinition border = new McColorDefinition("searchFieldPanelBorder", "Menu search border", McThemeManager.PLUGIN_ID);
		border.setValue("200,200,200");
		manager.addColorDefinition(border);
		manager.addToggle(McThemeManager.PLUGIN_ID + ".paneBorderEnabled", "Pane borders", true);

		final PreferenceStore store = new PreferenceStore();
		store.setValue(search.getId(), "143,240,164");
		manager.usePreferences(store);
		store.setValue(McThemeManager.PLUGIN_ID + ".paneBorderEnabled", false);

		assertEquals("200,200,200", store.getDefaultString(border.getId()));
		assertEquals(new RGB(143, 240, 164), manager.getCurrentTheme().getMenu().getSearchFieldPanelBackgroundColor());
		assertFalse(manager.getCurrentTheme().getPaneBorder().isEnabled());
	}
}
