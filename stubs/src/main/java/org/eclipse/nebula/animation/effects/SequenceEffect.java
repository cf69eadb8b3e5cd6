// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.effects;

/**
 * Runs its effects one after the other; it lasts as long as all of them together.
 */
public class SequenceEffect extends AbstractEffect {
	private final IEffect[] effects;

	public SequenceEffect(IEffect[] effects, Runnable onStop, Runnable onCancel) {
		super(total(effects), null, onStop, onCancel);
		this.effects = effects.clone();
	}

	private static long total(IEffect[] effects) {
		long length = 0;
		for (IEffect effect : effects) {
			length += effect.getLength();
		}
		return length;
	}

	@Override
	public void applyEffect(long currentTime) {
		// Each effect gets the time since its own start; earlier ones are driven to their end.
		long start = 0;
		for (IEffect effect : effects) {
			if (currentTime < start) {
				break;
			}
			effect.doEffect(currentTime - start);
			start += effect.getLength();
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
