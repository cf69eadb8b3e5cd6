// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.movement;

/**
 * Moves at constant speed from min to max.
 */
public class LinearInOut implements IMovement {
	protected double min;
	protected double max = 1;
	protected int steps = 1;

	@Override
	public void init(double min, double max, int steps) {
		this.min = min;
		this.max = max;
		this.steps = steps;
	}

	@Override
	public double getValue(double step) {
		if (steps <= 0 || step >= steps) {
			return max;
		}
		return min + (max - min) * step / steps;
	}
}
