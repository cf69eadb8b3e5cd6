// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.effects;

import org.eclipse.nebula.animation.movement.IMovement;

/**
 * An effect of a fixed length. The movement, if any, is initialised to run from 0 to 1 over the
 * length in milliseconds; onStop runs when the effect reaches its end, onCancel when it is
 * cancelled.
 */
public abstract class AbstractEffect implements IEffect {
	protected final long length;
	protected final IMovement easingFunction;
	protected final Runnable runnableOnStop;
	protected final Runnable runnableOnCancel;
	protected boolean done = false;

	public AbstractEffect(long lengthMilli, IMovement movement) {
		this(lengthMilli, movement, null, null);
	}

	public AbstractEffect(long lengthMilli, IMovement movement, Runnable onStop, Runnable onCancel) {
		this.length = Math.max(0, lengthMilli);
		this.easingFunction = movement;
		this.runnableOnStop = onStop;
		this.runnableOnCancel = onCancel;
		if (movement != null) {
			movement.init(0, 1, (int) this.length);
		}
	}

	/**
	 * Sets the animated object to its state at currentTime, 0 to the length.
	 */
	public abstract void applyEffect(long currentTime);

	@Override
	public void doEffect(long time) {
		if (done) {
			return;
		}
		long currentTime = Math.max(0, Math.min(time, length));
		applyEffect(currentTime);
		if (currentTime == length) {
			done = true;
			if (runnableOnStop != null) {
				runnableOnStop.run();
			}
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void cancel() {
		if (done) {
			return;
		}
		done = true;
		applyEffect(length);
		if (runnableOnCancel != null) {
			runnableOnCancel.run();
		}
	}

	@Override
	public long getLength() {
		return length;
	}
}
