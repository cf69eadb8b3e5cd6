// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation;

import org.eclipse.nebula.animation.effects.IEffect;
import org.eclipse.swt.widgets.Display;

/**
 * Drives one effect at a time on the SWT UI thread, about 50 frames a second; a new effect cancels
 * the running one.
 */
public class AnimationRunner {
	private static final int FRAME_DELAY = 20;

	private IEffect effect;
	private long startTime;

	public void runEffect(IEffect newEffect) {
		if (effect != null && !effect.isDone()) {
			effect.cancel();
		}
		effect = newEffect;
		startTime = System.currentTimeMillis();
		final IEffect running = newEffect;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				step(running);
			}
		});
	}

	private void step(final IEffect running) {
		// A later runEffect call replaces the effect; frames of the old one stop.
		if (running != effect || running.isDone()) {
			return;
		}
		running.doEffect(System.currentTimeMillis() - startTime);
		if (!running.isDone()) {
			Display.getDefault().timerExec(FRAME_DELAY, new Runnable() {
				@Override
				public void run() {
					step(running);
				}
			});
		}
	}
}
