package org.eclipse.nebula.animation.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.animation.movement.LinearInOut;
import org.junit.jupiter.api.Test;

class SequenceEffectTest {

	private static IEffect recording(String name, long length, List<String> log) {
		return new AbstractEffect(length, new LinearInOut(), () -> log.add(name + " stop"), () -> log.add(name + " cancel")) {
			@Override
			public void applyEffect(long currentTime) {
				log.add(name + " " + currentTime + " " + easingFunction.getValue(currentTime));
			}
		};
	}

	@Test
	void runsEffectsOneAfterTheOtherWithTheirOwnClock() {
		List<String> log = new ArrayList<>();
		IEffect sequence = new SequenceEffect(new IEffect[] { recording("a", 100, log), recording("b", 50, log) }, () -> log.add("all stop"), null);
		assertEquals(150, sequence.getLength());
		sequence.doEffect(50);
		sequence.doEffect(125);
		sequence.doEffect(400);
		sequence.doEffect(500);
		assertEquals(List.of("a 50 0.5", "a 100 1.0", "a stop", "b 25 0.5", "b 50 1.0", "b stop", "all stop"), log);
		assertTrue(sequence.isDone());
	}

	@Test
	void cancellingAParallelEffectEndsEveryPartAtItsEnd() {
		List<String> log = new ArrayList<>();
		IEffect parallel = new ParallelEffect(new IEffect[] { recording("a", 100, log), recording("b", 20, log) });
		parallel.doEffect(10);
		parallel.cancel();
		assertEquals(List.of("a 10 0.1", "b 10 0.5", "a 100 1.0", "a cancel", "b 20 1.0", "b cancel"), log);
	}
}
