package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.style.MiWidgetStylePalette;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Ordered widget styles; only code in this package can create a palette or add to it.
 */
public class McWidgetStylePalette implements MiWidgetStylePalette {

	private final MiList<MiWidgetStyle> styles = McTypeSafe.createArrayList();

	/**
	 * Class should not be instantiated from outside the package
	 */
	McWidgetStylePalette() {
		// This constructor prevents instantiation outside the contained package
	}

	// ==== Add ====

	void add(final MiStyle style) {
			// Only the widget part of each style is kept, in the order added, and duplicates are
			// kept.
			styles.add(style.getWidgetStyle());
	}

	@Override
	public MiList<MiWidgetStyle> getStyles() {
		return styles;
	}

}
