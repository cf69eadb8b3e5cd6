package com.zalralix.util.typesafe;

import com.zalralix.util.MiOpt;

/**
 * Maps a key to the list of values put for it, in the order they were put. Iterates the value
 * lists.
 */
public interface MiMultiMap<K, V> extends Iterable<MiList<V>> {

	void put(K key, V value);

	/**
	 * The values of the key, none when the key has none.
	 */
	MiOpt<MiList<V>> get(K key);

	/**
	 * Removes one occurrence of the value; the key goes when its last value goes.
	 */
	boolean remove(K key, V value);

	MiSet<K> keys();

	MiCollection<MiList<V>> values();

	/**
	 * The number of keys.
	 */
	int size();

	void clear();
}
