package com.zalralix.util.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.zalralix.util.dispose.McDisposableAdapter;
import com.zalralix.util.dispose.MiDisposable;
import com.zalralix.util.dispose.MiDisposeNotifier;
import com.zalralix.util.errorhandling.McError;

class McObservedTest {

	private static final McSimpleChangeId TITLE_CHANGED = new McSimpleChangeId("Title changed");
	private static final McValueChangeId<String> VALUE_CHANGED = new McValueChangeId<>("Value changed");

	private static final class McModel extends McObserved {
		void changeTitle() {
			fireSimpleChanged(TITLE_CHANGED);
		}

		void changeValue(final String oldValue, final String newValue) {
			fireValueChanged(VALUE_CHANGED, oldValue, newValue);
		}
	}

	@Test
	void listenersLearnWhichChangeHappened() {
		final McModel model = new McModel();
		final List<Map<McAbstractChangeId<?>, MiChange>> received = new ArrayList<>();
		final MiListener listener = received::add;
		final McListenerList toRemove = new McListenerList();
		toRemove.addListener(model, listener);

		model.changeTitle();
		model.changeValue("a", "b");
		assertEquals(2, received.size());
		assertTrue(TITLE_CHANGED.isInMap(received.get(0)));
		assertFalse(VALUE_CHANGED.isInMap(received.get(0)));
		assertEquals("b", VALUE_CHANGED.getChange(received.get(1)).get().getNewValue());

		toRemove.removeAll();
		model.changeTitle();
		assertEquals(2, received.size());
	}

	@Test
	void disposableAdapterForwardsToItsNotifier() {
		final List<MiDisposable> listeners = new ArrayList<>();
		final class McNotifier implements MiDisposable, MiDisposeNotifier {
			@Override
			public void dispose() {
				listeners.forEach(MiDisposable::dispose);
			}

			@Override
			public void addDisposeListener(final MiDisposable listener) {
				listeners.add(listener);
			}

			@Override
			public void removeDisposeListener(final MiDisposable listener) {
				listeners.remove(listener);
			}
		}
		final int[] disposed = { 0 };
		new McDisposableAdapter(new McNotifier()).addDisposeListener(() -> disposed[0]++);
		listeners.get(0).dispose();
		assertEquals(1, disposed[0]);
		assertThrows(McError.class, () -> new McDisposableAdapter(() -> { }).addDisposeListener(() -> { }));
	}
}
