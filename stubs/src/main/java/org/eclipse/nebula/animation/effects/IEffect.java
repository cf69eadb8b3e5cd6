// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.effects;

public interface IEffect {
	/**
	 * Applies the effect at the given time, in milliseconds since the effect started.
	 */
	void doEffect(long time);

	boolean isDone();

	/**
	 * Stops the effect at its end state.
	 */
	void cancel();

	long getLength();
}
