/*
 * Adds the SortedSet calls to the set wrapper, forwarding each to the same sorted set and wrapping
 * each range view again.
 */
package com.zalralix.util.typesafe;

import java.util.Comparator;
import java.util.SortedSet;

public class McTypeSafeSortedSet<T> extends McTypeSafeSet<T> implements MiSortedSet<T> {

	private static final long serialVersionUID = 1L;

	private final SortedSet<T> set;

	public McTypeSafeSortedSet(final SortedSet<T> set) {
		super(set);
		this.set = set;
	}

	@Override
	public Comparator<? super T> comparator() {
		return this.set.comparator();
	}

	@Override
	public SortedSet<T> subSet(final T fromElement, final T toElement) {
		// fromElement is included, toElement excluded.
		return new McTypeSafeSortedSet<>(this.set.subSet(fromElement, toElement));
	}

	@Override
	public SortedSet<T> headSet(final T toElement) {
		return new McTypeSafeSortedSet<>(this.set.headSet(toElement));
	}

	@Override
	public SortedSet<T> tailSet(final T fromElement) {
		return new McTypeSafeSortedSet<>(this.set.tailSet(fromElement));
	}

	/**
	 * first and last throw NoSuchElementException when the set is empty.
	 */
	@Override
	public T first() {
		return this.set.first();
	}

	@Override
	public T last() {
		return this.set.last();
	}
}
