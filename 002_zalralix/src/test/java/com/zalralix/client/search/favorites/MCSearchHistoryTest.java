/*
 * Drives MCSearchHistory, built from an ini text that sets LimitSearchHistory, through pushes and
 * moves back and forward. Each move passes in the state now on screen and gets back the state to
 * show. One test rebuilds the model as a plain list from its ListDataListener events alone, to
 * check that the reported indices name the rows that really change.
 */
package com.zalralix.client.search.favorites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.api.env.macini.MZalralixIniParser;

import jaxb.workarea.SearchHistoryState;

class MCSearchHistoryTest {
	private static SearchHistoryState state(final String sort) {
		return new SearchHistoryState().withSort(sort);
	}

	private static MCSearchHistory history(final String ini) throws Exception {
		return new MCSearchHistory(MZalralixIniParser.parse(new StringReader(ini)));
	}

	@Test
	void backAndForward() throws Exception {
		final MCSearchHistory h = history("LimitSearchHistory=10\n");
		h.pushPast(state("a"));
		h.pushPast(state("b"));
		// Pushing b again right after b leaves the size at 2, so equal states pushed one after
		// another are kept once.
		h.pushPast(state("b"));
		assertEquals(2, h.getSize());
		assertEquals(state("b"), h.moveBackInTime(state("c")));
		assertEquals(state("a"), h.moveBackInTime(state("b")));
		assertFalse(h.isMoveBackInTimePossible(state("a")));
		assertEquals(state("b"), h.moveForwardInTime(state("a")));
		// a new search discards the future
		h.pushPast(state("d"));
		assertFalse(h.isMoveForwardInTimePossible(state("e")));
	}

	@Test
	void eventsNameTheRowsThatChange() throws Exception {
		final MCSearchHistory h = history("LimitSearchHistory=10\n");
		// a list kept only from the model's events, as a view keeps its rows
		final List<Object> rows = new ArrayList<>();
		h.addListDataListener(new ListDataListener() {
			public void intervalAdded(final ListDataEvent e) {
				// Added rows are read with getElementAt after the change, lowest index first, so
				// each row lands at the index the event reports.
				for(int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					rows.add(i, h.getElementAt(i));
				}
			}
			public void intervalRemoved(final ListDataEvent e) {
				// Removed indices are taken from the highest down, so that removing one row does
				// not shift the indices still to be removed.
				for(int i = e.getIndex1(); i >= e.getIndex0(); i--) {
					rows.remove(i);
				}
			}
			public void contentsChanged(final ListDataEvent e) {
			}
		});
		h.pushPast(state("a"));
		h.pushPast(state("b"));
		h.pushPast(state("c"));
		h.moveBackInTime(state("d"));
		h.moveBackInTime(state("c"));
		assertEquals(List.of(state("a"), state("d"), state("c")), rows);
		h.moveForwardInTime(state("b"));
		assertEquals(List.of(state("a"), state("b"), state("d")), rows);
	}

	@Test
	void limitTrimsOldestAndOneDisablesMoves() throws Exception {
		final MCSearchHistory h = history("LimitSearchHistory=2\n");
		h.pushPast(state("a"));
		h.pushPast(state("b"));
		h.pushPast(state("c"));
		// With a limit of 2, the third push drops the oldest state, a, which leaves b at index 0.
		assertEquals(2, h.getSize());
		assertEquals(state("b"), h.getElementAt(0));
		final MCSearchHistory off = history("LimitSearchHistory=1\n");
		// With a limit of 1, a single pushed state still leaves nothing to move back to.
		off.pushPast(state("a"));
		assertFalse(off.isMoveBackInTimePossible(state("b")));
	}
}
