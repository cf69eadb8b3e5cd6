package com.zalralix.client.search.favorites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;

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
	void limitTrimsOldestAndOneDisablesMoves() throws Exception {
		final MCSearchHistory h = history("LimitSearchHistory=2\n");
		h.pushPast(state("a"));
		h.pushPast(state("b"));
		h.pushPast(state("c"));
		assertEquals(2, h.getSize());
		assertEquals(state("b"), h.getElementAt(0));
		final MCSearchHistory off = history("LimitSearchHistory=1\n");
		off.pushPast(state("a"));
		assertFalse(off.isMoveBackInTimePossible(state("b")));
	}
}
