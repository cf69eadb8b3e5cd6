package com.zalralix.util.typesafe;

import java.util.Map;

import com.zalralix.util.MiOpt;

/**
 * A map whose key-taking methods are typed ("TS").
 */
public interface MiMap<K, V> extends Map<K, V> {

	/**
	 * The value of the key; fails when the key is absent.
	 */
	V getTS(K key);

	MiOpt<V> getOptTS(K key);

	V getElseTS(K key, V elseValue);

	V putTS(K key, V value);

	boolean containsKeyTS(K key);

	/**
	 * Removes the key and returns its value, none when it was absent.
	 */
	MiOpt<V> removeTS(K key);

	MiSet<K> keySetTS();

	MiCollection<V> valuesTS();

	MiSet<Map.Entry<K, V>> entrySetTS();

	boolean equalsTS(MiMap<? extends K, ? extends V> other);

	/**
	 * Puts all entries of the map, replacing the values of keys already present, and returns this
	 * map.
	 */
	default MiMap<K, V> assignAll(final Map<? extends K, ? extends V> map) {
		putAll(map);
		return this;
	}
}
