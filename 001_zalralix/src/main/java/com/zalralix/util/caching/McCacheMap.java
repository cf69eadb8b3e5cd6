/*
 * Caches values per key in a HashMap while enabled; while disabled, each get runs the initializer
 * and stores nothing. There is no locking, so concurrent use needs outside synchronization.
 */
package com.zalralix.util.caching;

import java.util.HashMap;
import java.util.Map;

import com.zalralix.util.MiReference;

public final class McCacheMap<K, V> implements MiCacheMap<K, V> {

	private final Map<K, V> values = new HashMap<>();
	private boolean enabled = true;

	private McCacheMap() {
	}

	public static <K, V> MiCacheMap<K, V> create() {
		return new McCacheMap<>();
	}

	@Override
	public V get(final K key, final MiReference.MiInitializer<? extends V> initializer) {
		// containsKey rather than a null test, so a stored null value counts as cached and is not
		// recomputed.
		if (this.values.containsKey(key)) {
			return this.values.get(key);
		}
		// Not computeIfAbsent: the initializer may use this map for other keys.
		final V value = initializer.initialize();
		// The flag is read after the initializer runs, so a disable during initialization keeps
		// the value from being stored.
		if (this.enabled) {
			this.values.put(key, value);
		}
		return value;
	}

	@Override
	public void enable() {
		this.enabled = true;
	}

	@Override
	public void disable() {
		this.enabled = false;
		// Clearing here keeps a re-enabled cache from serving values stored before the disable.
		this.values.clear();
	}

	@Override
	public void invalidate() {
		this.values.clear();
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean isEmpty() {
		return this.values.isEmpty();
	}
}
