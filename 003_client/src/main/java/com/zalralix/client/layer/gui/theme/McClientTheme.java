/*
 * Represents one named theme whose border, tab outline and background colors come from the
 * inherited definition map. The lookup key is built as pluginId, theme id and color id joined by
 * dots. A color that cannot be resolved comes back as black rather than as an absent value.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

import org.eclipse.swt.graphics.RGB;

public class McClientTheme extends McAbstractColorsHolder implements MiTheme {

	/**
	 * Suffixes appended in internalFindRGB; for example, pluginId "p" and id "t" give
	 * "p.t.focusedPaneBorder", which matches a definition whose plugin id is "p" and theme id is
	 * "t".
	 */
	private final String FOCUSED_DIRTY_PANE_BORDER = "focusedDirtyPaneBorder";
	private final String FOCUSED_PANE_BORDER = "focusedPaneBorder";
	private final String NON_FOCUSED_BORDER = "nonFocusedBorder";
	private final String NON_FOCUSED_DIRTY_BORDER = "nonFocusedDirtyBorder";
	private final String POTENTIALLY_FOCUSED_DIRTY_BORDER = "potentiallyFocusedDirtyBorder";
	private final String POTENTIALLY_FOCUSED_BORDER = "potentiallyFocusedBorder";

	private final String id;
	private final String pluginId;

	public McClientTheme(String id, String name, String pluginId) {
		this.id = id;
		this.pluginId = pluginId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getPluginId() {
		return pluginId;
	}

	@Override
	public RGB getFocusedDirtyPaneBorder() {
		return internalFindRGB(FOCUSED_DIRTY_PANE_BORDER);
	}

	@Override
	public RGB getFocusedPaneBorder() {
		return internalFindRGB(FOCUSED_PANE_BORDER);
	}

	@Override
	public RGB getNonFocusedBorder() {
		return internalFindRGB(NON_FOCUSED_BORDER);
	}

	@Override
	public RGB getNonFocusedDirtyBorder() {
		return internalFindRGB(NON_FOCUSED_DIRTY_BORDER);
	}

	@Override
	public RGB getPotentiallyFocusedDirtyBorder() {
		return internalFindRGB(POTENTIALLY_FOCUSED_DIRTY_BORDER);
	}

	@Override
	public RGB getPotentiallyFocusedBorder() {
		return internalFindRGB(POTENTIALLY_FOCUSED_BORDER);
	}

	@Override
	public RGB getTabFolderOutline() {
		return internalFindRGB(MiTabsTheme.MeColor.TAB_FOLDER_OUTLINE.getId());
	}

	@Override
	public RGB getGeneralBackground() {
		return internalFindRGB(MiWidgetsTheme.MeColor.GENERAL_BACKGROUND.getId());
	}

	private RGB internalFindRGB(String colorId) {
		// Resolution goes through findRGB, so defaultsTo chains apply here too.
		MiOpt<RGB> findRGB = findRGB(pluginId + "." + id + "." + colorId);
		// Returns a new black RGB on each miss, so callers cannot tell a missing color from one
		// defined as black.
		return findRGB.isDefined() ? findRGB.get() : new RGB(0, 0, 0);
	}

}
