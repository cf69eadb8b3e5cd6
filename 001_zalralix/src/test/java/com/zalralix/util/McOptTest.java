package com.zalralix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalralix.util.errorhandling.McError;

class McOptTest {

	@Test
	void noneHasNoValueAndDefinedHasOne() {
		final MiOpt<String> none = McOpt.opt(null);
		assertTrue(none.isNone());
		assertThrows(McError.class, none::get);
		assertEquals("x", none.getElse("x"));
		assertFalse(none.iterator().hasNext());
		assertTrue(none.map(String::length).isNone());

		final MiOpt<String> abc = McOpt.opt("abc");
		assertEquals(Integer.valueOf(3), abc.map(String::length).get());
		assertEquals("abc", abc.getElse("x"));
		assertEquals(McOpt.opt("abc"), abc);
		assertFalse(abc.equals(none));
	}

	@Test
	void prioritizedAndCastsPickOnlyFittingValues() {
		assertEquals(Integer.valueOf(2), McOpt.getPrioritized(McOpt.<Integer> none(), McOpt.opt(2), McOpt.opt(3)).get());
		assertTrue(McOpt.getPrioritized(McOpt.<Integer> none()).isNone());
		assertTrue(McOpt.safeDowncast("text", Integer.class).isNone());
		assertEquals("text", McOpt.safecastTo(McOpt.<Object> opt("text"), String.class).get());
		assertEquals(MiBoolOpt.FALSE, MiBoolOpt.TRUE.eq(false));
		assertTrue(MiBoolOpt.UNDEFINED.eq(true).booleanGet(true));
	}
}
