package com.zalralix.util.caching;

import com.zalralix.util.MiReference;

/**
 * Values by key, each computed on first request.
 */
public interface MiCacheMap<K, V> extends MiCacheControl {

	/**
	 * The stored value of the key, or the initializer's value, which is stored while the cache
	 * is enabled.
	 */
	V get(K key, MiReference.MiInitializer<? extends V> initializer);
}
