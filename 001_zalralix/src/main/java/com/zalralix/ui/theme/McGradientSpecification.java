/*
 * Immutable gradient: colors with one percentage between each neighbouring pair, plus a direction
 * flag. Both arrays are copied in and out, so no caller can change a stored gradient.
 */
package com.zalralix.ui.theme;

import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.graphics.Color;

public final class McGradientSpecification implements MiGradientSpecification {

	private final Color[] colors;
	private final int[] percentages;
	private final boolean vertical;

	public McGradientSpecification(final Color[] colors, final int[] percentages, final boolean vertical) {
		// For example, three colors need exactly two percentages; anything else throws.
		if (colors.length != percentages.length + 1) {
			throw McError.create("A gradient of " + colors.length + " colors needs " + (colors.length - 1) + " percentages");
		}
		this.colors = colors.clone();
		this.percentages = percentages.clone();
		this.vertical = vertical;
	}

	@Override
	public Color[] getGradientColors() {
		return this.colors.clone();
	}

	@Override
	public int[] getGradientPercentages() {
		return this.percentages.clone();
	}

	@Override
	public boolean isVerticalGradient() {
		return this.vertical;
	}
}
