package com.zalralix.util.caching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class McCacheMapTest {

	@Test
	void valuesAreComputedOnceWhileEnabled() {
		final MiCacheMap<String, Integer> cache = McCacheMap.create();
		final AtomicInteger calls = new AtomicInteger();
		assertEquals(Integer.valueOf(1), cache.get("k", McCacheInitializers.cache(calls::incrementAndGet)));
		assertEquals(Integer.valueOf(1), cache.get("k", McCacheInitializers.cache(calls::incrementAndGet)));
		cache.invalidate();
		assertTrue(cache.isEmpty());
		assertEquals(Integer.valueOf(2), cache.get("k", calls::incrementAndGet));

		cache.disable();
		assertEquals(Integer.valueOf(3), cache.get("k", calls::incrementAndGet));
		assertEquals(Integer.valueOf(4), cache.get("k", calls::incrementAndGet));
		assertTrue(cache.isEmpty());
		cache.enable();
		cache.get("k", calls::incrementAndGet);
		assertEquals(Integer.valueOf(5), cache.get("k", calls::incrementAndGet));
	}
}
