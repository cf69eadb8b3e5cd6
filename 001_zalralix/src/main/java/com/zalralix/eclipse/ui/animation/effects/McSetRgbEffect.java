/*
 * Drives a Nebula animation that sets a blend of two colors on a target. Each step computes a
 * position from 0 to 1 and moves every channel that far along a straight line between the two
 * colors.
 */
package com.zalralix.eclipse.ui.animation.effects;

import org.eclipse.nebula.animation.effects.AbstractEffect;
import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.graphics.RGB;

/**
 * Fades an RGB value of an object from one color to another.
 */
public class McSetRgbEffect extends AbstractEffect {

	/**
	 * Something with an RGB value to animate.
	 */
	public interface MiHasRGB {
		RGB getRgb();

		void setRgb(RGB rgb);
	}

	private final MiHasRGB target;
	private final RGB source;
	private final RGB destination;

	public McSetRgbEffect(final MiHasRGB target, final RGB source, final RGB destination, final long lengthMilli, final IMovement movement,
			final Runnable onStop, final Runnable onCancel) {
		super(lengthMilli, movement, onStop, onCancel);
		this.target = target;
		this.source = source;
		this.destination = destination;
	}

	@Override
	public void applyEffect(final long currentTime) {
		if (this.target == null || this.source == null || this.destination == null) {
			return;
		}
		// Without an easing function, the position is the share of elapsed time, so 250 ms of 1000
		// gives 0.25; a zero length goes straight to the destination.
		final double position = this.easingFunction == null ? (this.length == 0 ? 1 : (double) currentTime / this.length)
				: this.easingFunction.getValue(currentTime);
		this.target.setRgb(blend(this.source, this.destination, position));
	}

	/**
	 * The color at position 0 (source) to 1 (destination).
	 */
	public static RGB blend(final RGB source, final RGB destination, final double position) {
		return new RGB(step(source.red, destination.red, position), step(source.green, destination.green, position),
				step(source.blue, destination.blue, position));
	}

	private static int step(final int from, final int to, final double position) {
		// Each channel is rounded and clamped to 0 to 255, so a position beyond 0 to 1 still gives
		// a valid RGB. For example, red from 100 to 200 at 0.25 gives 125.
		return Math.max(0, Math.min(255, (int) Math.round(from + (to - from) * position)));
	}
}
