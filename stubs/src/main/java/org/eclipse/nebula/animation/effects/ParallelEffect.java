// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.effects;

/**
 * Runs its effects at the same time; it lasts as long as the longest.
 */
public class ParallelEffect extends AbstractEffect {
	private final IEffect[] effects;

	public ParallelEffect(IEffect[] effects) {
		this(effects, null, null);
	}

	public ParallelEffect(IEffect[] effects, Runnable onStop, Runnable onCancel) {
		super(longest(effects), null, onStop, onCancel);
		this.effects = effects.clone();
	}

	private static long longest(IEffect[] effects) {
		long length = 0;
		for (IEffect effect : effects) {
			length = Math.max(length, effect.getLength());
		}
		return length;
	}

	@Override
	public void applyEffect(long currentTime) {
		for (IEffect effect : effects) {
			effect.doEffect(currentTime);
		}
	}

	@Override
	public void cancel() {
		if (!done) {
			for (IEffect effect : effects) {
				effect.cancel();
			}
		}
		super.cancel();
	}
}
