package com.zalralix.widgets.tabs.theme;

import org.eclipse.swt.graphics.RGB;

import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;

/** The colours tab folders and restore panels draw with. */
public interface MiTabsTheme {

	enum MeColor {
		TAB_FOLDER_OUTLINE("tabFolderOutline", new RGB(160, 170, 185)),
		TAB_CONTROL_TOP_AREA_START("tabControlTopAreaStart", new RGB(240, 243, 247)),
		TAB_CONTROL_BOTTOM_AREA_START("tabControlBottomAreaStart", new RGB(220, 226, 234)),
		TAB_CONTROL_MINIMIZED_TOP_AREA_START("tabControlMinimizedTopAreaStart", new RGB(235, 235, 235)),
		TAB_CONTROL_MINIMIZED_BOTTOM_AREA_START("tabControlMinimizedBottomAreaStart", new RGB(210, 210, 210));

		private final String id;
		private final RGB defaultValue;

		MeColor(final String id, final RGB defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		public String getId() {
			return this.id;
		}

		public RGB getDefault() {
			return this.defaultValue;
		}

		/** The colour with the id; null when there is none. */
		public static MeColor get(final String id) {
			for (final MeColor color : values()) {
				if (color.id.equals(id)) {
					return color;
				}
			}
			return null;
		}
	}

	String getId();

	void setColor(String id, RGB value);

	RGB getColor(MeColor color);

	RGB getTabControlTopAreaStart();

	RGB getTabControlBottomAreaStart();

	RGB getTabControlMinimizedTopAreaStart();

	RGB getTabControlMinimizedBottomAreaStart();

	/** The font of pane tab titles; none for the system font. */
	MiOpt<MiFontIdentifier> getPaneTabFont();

	/** The height, in points, of the pane tab font. */
	int getPaneTabFontSize();

	/** Flat tabs, without a gradient: the top and bottom areas have one colour. */
	boolean isModernTabStyle();
}
