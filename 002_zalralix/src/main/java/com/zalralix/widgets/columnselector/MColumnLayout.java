package com.zalralix.widgets.columnselector;

/**
 * The layout of one selected column; each value counts only when its Use flag is set.
 */
public interface MColumnLayout {
	Object getAlignmentType();

	Object getWidthType();

	float getWidth();

	String getTitle();

	boolean getUseAlignment();

	boolean getUseWidth();

	boolean getUseTitle();
}
