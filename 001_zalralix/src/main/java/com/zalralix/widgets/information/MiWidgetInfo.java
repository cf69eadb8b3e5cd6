package com.zalralix.widgets.information;

/** The measures of a kind of widget in a given style, in pixels. */
public interface MiWidgetInfo {

	int getHeight();

	/** The distance from the top to the text's baseline. */
	int getBaseline();

	/** The width for a usual number of characters. */
	int getWidth();

	int getWidth(int numberOfAverageChars);

	int getWidth(String text);
}
