/*
 * Maps each key to a list of values in insertion order, with keys in first-put order. A key stays
 * only while its list holds at least one value.
 */
package com.zalralix.util.typesafe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public class McMultiMap<K, V> implements MiMultiMap<K, V> {

	private final Map<K, MiList<V>> map = new LinkedHashMap<>();

	@Override
	public void put(final K key, final V value) {
		// Values already under the key, duplicates included, are kept; the new value goes last.
		this.map.computeIfAbsent(key, k -> new McTypeSafeList<>(new ArrayList<V>())).add(value);
	}

	@Override
	public MiOpt<MiList<V>> get(final K key) {
		return McOpt.opt(this.map.get(key));
	}

	@Override
	public boolean remove(final K key, final V value) {
		final MiList<V> values = this.map.get(key);
		if (values == null || !values.removeTS(value)) {
			return false;
		}
		// Dropping the emptied list keeps size, keys and get limited to keys that still have
		// values.
		if (values.isEmpty()) {
			this.map.remove(key);
		}
		return true;
	}

	@Override
	public MiSet<K> keys() {
		return new McTypeSafeSet<>(this.map.keySet());
	}

	@Override
	public MiCollection<MiList<V>> values() {
		return new McTypeSafeCollection<>(this.map.values());
	}

	@Override
	public Iterator<MiList<V>> iterator() {
		// Iterates the per-key lists, not single values.
		return this.map.values().iterator();
	}

	@Override
	public int size() {
		// Counts keys, not values.
		return this.map.size();
	}

	@Override
	public void clear() {
		this.map.clear();
	}

	@Override
	public String toString() {
		return this.map.toString();
	}
}
