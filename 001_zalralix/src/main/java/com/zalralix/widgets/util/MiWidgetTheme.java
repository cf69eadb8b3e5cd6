package com.zalralix.widgets.util;

import com.zalralix.ui.attributes.MeSizeHint;

/** The font sizes of a client theme. */
public interface MiWidgetTheme {

	/** The font height, in points, of the named size. */
	Integer getFontHeightBySizeHint(MeSizeHint sizeHint);
}
