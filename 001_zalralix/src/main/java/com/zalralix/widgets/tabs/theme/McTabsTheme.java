/*
 * Answers colour queries from a map of colours a client theme set, falling back to each MeColor's
 * built-in default. The pane tab font and its size come from the global style manager rather than
 * from the map. The manager keeps one instance and writes changed colours into it through
 * setColor.
 */
package com.zalralix.widgets.tabs.theme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.RGB;

import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/** A tabs theme: the colours a client theme sets, the defaults for the others. */
public class McTabsTheme implements MiTabsTheme {

	private final String id;
	/**
	 * Keyed by MeColor id strings. ConcurrentHashMap rejects null keys and values, so a null
	 * colour must not reach setColor; the manager filters null values out.
	 */
	private final Map<String, RGB> colors = new ConcurrentHashMap<>();

	public McTabsTheme(final String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setColor(final String colorId, final RGB value) {
		this.colors.put(colorId, value);
	}

	@Override
	public RGB getColor(final MeColor color) {
		// A colour that was set wins; otherwise the enum default is used. For example, with
		// nothing set, TAB_CONTROL_TOP_AREA_START gives RGB(240, 243, 247).
		return this.colors.getOrDefault(color.getId(), color.getDefault());
	}

	@Override
	public RGB getTabControlTopAreaStart() {
		return getColor(MeColor.TAB_CONTROL_TOP_AREA_START);
	}

	@Override
	public RGB getTabControlBottomAreaStart() {
		return getColor(MeColor.TAB_CONTROL_BOTTOM_AREA_START);
	}

	@Override
	public RGB getTabControlMinimizedTopAreaStart() {
		return getColor(MeColor.TAB_CONTROL_MINIMIZED_TOP_AREA_START);
	}

	@Override
	public RGB getTabControlMinimizedBottomAreaStart() {
		return getColor(MeColor.TAB_CONTROL_MINIMIZED_BOTTOM_AREA_START);
	}

	/** The font the widgets theme names, if any. */
	@Override
	public MiOpt<MiFontIdentifier> getPaneTabFont() {
		final String name = McStyleManager.getInstance().getWidgetsTheme().getString(MiWidgetsTheme.MeString.FONT_NAME);
		// An empty name from the widgets theme yields none, which means the system font.
		return name.isEmpty() ? McOpt.<MiFontIdentifier> none() : McOpt.<MiFontIdentifier> opt(() -> name);
	}

	@Override
	public int getPaneTabFontSize() {
		return McStyleManager.getInstance().getTheme().getFontHeightBySizeHint(MeSizeHint.MEDIUM).intValue();
	}

	@Override
	public boolean isModernTabStyle() {
		// RGB.equals compares the components. With the defaults, (240, 243, 247) and (220, 226,
		// 234) differ, giving false. A theme that sets both to one colour gives true.
		return getTabControlTopAreaStart().equals(getTabControlBottomAreaStart());
	}
}
