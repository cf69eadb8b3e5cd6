package com.zalralix.ui.theme;

import org.eclipse.swt.graphics.Color;

/**
 * A background gradient as SWT draws it: n colors with n-1 percentages.
 */
public interface MiGradientSpecification {

	Color[] getGradientColors();

	int[] getGradientPercentages();

	boolean isVerticalGradient();
}
