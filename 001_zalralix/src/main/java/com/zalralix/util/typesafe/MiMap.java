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
}
