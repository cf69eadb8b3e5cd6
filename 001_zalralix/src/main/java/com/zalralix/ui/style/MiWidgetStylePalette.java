package com.zalralix.ui.style;

import com.zalralix.util.typesafe.MiList;

/**
 * Ordered widget styles, e.g. the colors of a chart's series.
 */
public interface MiWidgetStylePalette {

	MiList<MiWidgetStyle> getStyles();
}
