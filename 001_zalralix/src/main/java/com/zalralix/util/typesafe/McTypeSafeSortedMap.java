/*
 * Adds the SortedMap calls to the map wrapper, each forwarded to the same sorted map, with each
 * range view wrapped again.
 */
package com.zalralix.util.typesafe;

import java.util.Comparator;
import java.util.SortedMap;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public class McTypeSafeSortedMap<K, V> extends McTypeSafeMap<K, V> implements MiSortedMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final SortedMap<K, V> map;

	public McTypeSafeSortedMap(final SortedMap<K, V> map) {
		super(map);
		this.map = map;
	}

	@Override
	public MiOpt<K> lastKeyOpt() {
		// Checks isEmpty first because lastKey throws NoSuchElementException on an empty map.
		return this.map.isEmpty() ? McOpt.<K> none() : McOpt.opt(this.map.lastKey());
	}

	@Override
	public Comparator<? super K> comparator() {
		return this.map.comparator();
	}

	@Override
	public SortedMap<K, V> subMap(final K fromKey, final K toKey) {
		// The view holds keys from fromKey inclusive up to toKey exclusive, and changes go through
		// to this map.
		return new McTypeSafeSortedMap<>(this.map.subMap(fromKey, toKey));
	}

	@Override
	public SortedMap<K, V> headMap(final K toKey) {
		return new McTypeSafeSortedMap<>(this.map.headMap(toKey));
	}

	@Override
	public SortedMap<K, V> tailMap(final K fromKey) {
		return new McTypeSafeSortedMap<>(this.map.tailMap(fromKey));
	}

	@Override
	public K firstKey() {
		return this.map.firstKey();
	}

	@Override
	public K lastKey() {
		return this.map.lastKey();
	}
}
