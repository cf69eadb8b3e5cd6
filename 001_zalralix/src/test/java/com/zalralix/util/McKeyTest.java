package com.zalralix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class McKeyTest {

	@Test
	void keysMatchIgnoringCaseButKeepTheirSpelling() {
		final MiKey key = McKey.key("CustomerName");
		assertTrue(key.equalsTS(McKey.key("customername")));
		assertEquals(key.hashCode(), McKey.key("CUSTOMERNAME").hashCode());
		assertEquals("CustomerName", key.asString());
		assertEquals("customername", key.asCanonical());
		assertTrue(key.isLike("CUSTOMERNAME"));
		assertEquals("CustomerName#field", key.concat("#field").asString());
	}

	@Test
	void undefinedKeyIsSkippedByPriority() {
		assertTrue(McKey.key(null).isUndefined());
		assertFalse(McKey.undefined().equalsTS(McKey.key("")));
		assertEquals("b", McKey.getPrioritized(McKey.undefined(), McKey.key("b"), McKey.key("c")).asString());
		assertTrue(McKey.getPrioritized(McKey.undefined()).isUndefined());
	}
}
