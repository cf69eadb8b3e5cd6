/*
 * Turns a size hint into a font height by its ordinal, so the hints must keep their order and
 * number six at most.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.attributes.MeSizeHint;

/** Font sizes around the usual 9 point text. */
public class McDefaultWidgetTheme implements MiWidgetTheme {

	private static final int[] HEIGHTS = { 7, 8, 9, 11, 14, 18 };

	@Override
	public Integer getFontHeightBySizeHint(final MeSizeHint sizeHint) {
		return Integer.valueOf(HEIGHTS[sizeHint.ordinal()]);
	}
}
