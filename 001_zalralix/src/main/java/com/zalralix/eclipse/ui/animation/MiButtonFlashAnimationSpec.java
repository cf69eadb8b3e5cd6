/*
 * Supplies the timings, flash count and two colors for flashing a button.
 */
package com.zalralix.eclipse.ui.animation;

import org.eclipse.swt.graphics.RGB;

/**
 * Flashing a button: times in milliseconds.
 */
public interface MiButtonFlashAnimationSpec {

	int getInitialDelay();

	int getNumberOfFlashes();

	int getFlashDuration();

	int getDelayBetweenFlashes();

	RGB getColor();

	RGB getBrightenedColor();
}
