package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;

/**
 * How a widget looks. Each attribute is none when the style leaves it to the theme standard.
 */
public interface MiWidgetStyle {

	MiOpt<McColor> getForegroundColor();

	MiOpt<McColor> getBackgroundColor();

	MiOpt<McColor> getLinkForegroundColor();

	MiOpt<McColor> getLinkHoverForegroundColor();

	MiOpt<McColor> getGridLinesColor();

	MiOpt<String> getFontName();

	/** In points. */
	MiOpt<Integer> getFontHeight();

	MiOpt<Boolean> getBold();

	MiOpt<Boolean> getItalic();

	MiOpt<Boolean> getUnderline();

	MiOpt<Boolean> getLinkUnderline();

	MiOpt<Boolean> getLinkHoverUnderline();

	MiOpt<MeTextJustification> getJustify();

	MiOpt<Boolean> getZeroSuppression();

	/** The number of text lines a multiline field shows. */
	MiOpt<Integer> getMultilineRowHeight();

	MiOpt<MiSpellingStyle> getSpelling();

	MiOpt<MeOrientation> getChartOrientation();

	/** The angle of chart texts in degrees. */
	MiOpt<Double> getTextOrientation();

	MiOpt<Boolean> getShowLabels();

	MiOpt<Boolean> getShowLegend();

	MiOpt<Boolean> getShowGridLines();

	MiOpt<MiWidgetStylePalette> getPalette();

	boolean hasBorder();
}
