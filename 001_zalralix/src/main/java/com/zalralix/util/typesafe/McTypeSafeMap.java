/*
 * Adapts a java.util map to MiMap, forwarding each call to it so both always show the same
 * entries. The TS accessors add typed keys and optional results: getTS fails on an absent key, and
 * getOptTS and removeTS return options. The key, value and entry views come back wrapped, yet they
 * are still backed by the map.
 */
package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * Wraps a java.util map; changes go through to it.
 */
public class McTypeSafeMap<K, V> implements MiMap<K, V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, V> map;

	public McTypeSafeMap(final Map<K, V> map) {
		this.map = map;
	}

	/**
	 * Wraps the read-only Collections.emptyMap, so any put on the result throws
	 * UnsupportedOperationException.
	 */
	public static <K, V> MiMap<K, V> empty() {
		return new McTypeSafeMap<>(Collections.<K, V> emptyMap());
	}

	@Override
	public V getTS(final K key) {
		final V value = this.map.get(key);
		// Only a null value needs the second lookup, which tells an absent key, which fails, from
		// a key mapped to null, which returns null.
		if (value == null && !this.map.containsKey(key)) {
			throw McError.create("No value for key: " + key);
		}
		return value;
	}

	@Override
	public MiOpt<V> getOptTS(final K key) {
		// An absent key and a key mapped to null both pass null to McOpt.opt, so they give the
		// same result.
		return McOpt.opt(this.map.get(key));
	}

	@Override
	public V getElseTS(final K key, final V elseValue) {
		// Checks containsKey first, so a key mapped to null gives null, not elseValue.
		return this.map.containsKey(key) ? this.map.get(key) : elseValue;
	}

	@Override
	public V putTS(final K key, final V value) {
		return this.map.put(key, value);
	}

	@Override
	public boolean containsKeyTS(final K key) {
		return this.map.containsKey(key);
	}

	@Override
	public MiOpt<V> removeTS(final K key) {
		return McOpt.opt(this.map.remove(key));
	}

	@Override
	public MiSet<K> keySetTS() {
		// Wraps the map's own key set view, so removing a key there removes its entry from this
		// map.
		return new McTypeSafeSet<>(this.map.keySet());
	}

	@Override
	public MiCollection<V> valuesTS() {
		return new McTypeSafeCollection<>(this.map.values());
	}

	@Override
	public MiSet<Map.Entry<K, V>> entrySetTS() {
		return new McTypeSafeSet<>(this.map.entrySet());
	}

	@Override
	public boolean equalsTS(final MiMap<? extends K, ? extends V> other) {
		return equals(other);
	}

	@Override
	public int size() {
		return this.map.size();
	}

	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public boolean containsKey(final Object key) {
		return this.map.containsKey(key);
	}

	@Override
	public boolean containsValue(final Object value) {
		return this.map.containsValue(value);
	}

	@Override
	public V get(final Object key) {
		return this.map.get(key);
	}

	@Override
	public V put(final K key, final V value) {
		return this.map.put(key, value);
	}

	@Override
	public V remove(final Object key) {
		return this.map.remove(key);
	}

	@Override
	public void putAll(final Map<? extends K, ? extends V> m) {
		this.map.putAll(m);
	}

	@Override
	public void clear() {
		this.map.clear();
	}

	@Override
	public Set<K> keySet() {
		return keySetTS();
	}

	@Override
	public Collection<V> values() {
		return valuesTS();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return entrySetTS();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof McTypeSafeMap) {
			// Unwraps another wrapper and compares the two maps directly.
			return this.map.equals(((McTypeSafeMap<?, ?>) obj).map);
		}
		return this.map.equals(obj);
	}

	@Override
	public int hashCode() {
		return this.map.hashCode();
	}

	@Override
	public String toString() {
		return this.map.toString();
	}
}
