package com.zalralix.lib.themes;

/**
 * An image drawn on a background: SWT alignments (SWT.LEFT, SWT.CENTER, SWT.RIGHT, SWT.TOP,
 * SWT.BOTTOM) and paddings in pixels.
 */
public interface MiBackgroundImage {

	int getHorizontalAlignment();

	int getVerticalAlignment();

	int getLeftPadding();

	int getRightPadding();

	int getTopPadding();

	int getBottomPadding();
}
