// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.movement;

/**
 * An easing function: maps a step in [0, steps] to a value in [min, max].
 */
public interface IMovement {
	void init(double min, double max, int steps);

	double getValue(double step);
}
