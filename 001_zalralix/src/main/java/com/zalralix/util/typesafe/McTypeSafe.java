/*
 * Builds the wrapped collections of this package: each factory picks a java.util implementation
 * and hands it to a McTypeSafe wrapper class, which passes every call on to it. The create and
 * short-named factories return new mutable collections. The empty and unmodifiable ones return
 * read-only wrappers. The convert ones reuse an argument that is already wrapped. McMapBuilder
 * chains putTS calls on a new hash map and gives back that same map from build.
 */
package com.zalralix.util.typesafe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Factories of the type-safe collections.
 */
public final class McTypeSafe {

	/**
	 * Private so the class only serves its static factories.
	 */
	private McTypeSafe() {
	}

	public static <T> MiList<T> createArrayList() {
		return new McTypeSafeList<>(new ArrayList<T>());
	}

	public static <T> MiList<T> createArrayList(final int initialCapacity) {
		return new McTypeSafeList<>(new ArrayList<T>(initialCapacity));
	}

	/**
	 * Copies the collection in one step; the Iterable overload below adds element by element
	 * instead.
	 */
	public static <T> MiList<T> createArrayList(final Collection<? extends T> elements) {
		return new McTypeSafeList<>(new ArrayList<T>(elements));
	}

	public static <T> MiList<T> createArrayList(final Iterable<? extends T> elements) {
		final MiList<T> result = createArrayList();
		for (final T element : elements) {
			result.add(element);
		}
		return result;
	}

	@SafeVarargs
	public static <T> MiList<T> createArrayList(final T... elements) {
		// Copies the Arrays.asList view into an ArrayList, so the result can grow and does not
		// share the varargs array.
		return new McTypeSafeList<>(new ArrayList<T>(Arrays.asList(elements)));
	}

	public static <T> MiList<T> arrayList() {
		return createArrayList();
	}

	public static <T> MiList<T> arrayList(final Collection<? extends T> elements) {
		return createArrayList(elements);
	}

	public static <T> MiList<T> createLinkedList() {
		return new McTypeSafeList<>(new LinkedList<T>());
	}

	/**
	 * Unlike singletonList below, the result is a growable ArrayList: adding a second element
	 * works here, while the singletonList wrapper throws UnsupportedOperationException on add.
	 */
	public static <T> MiList<T> createSingletonList(final T element) {
		final MiList<T> result = createArrayList(1);
		result.add(element);
		return result;
	}

	public static <T> MiList<T> singletonList(final T element) {
		return new McTypeSafeList<>(Collections.singletonList(element));
	}

	public static <T> MiList<T> emptyList() {
		return new McTypeSafeList<>(Collections.<T> emptyList());
	}

	/**
	 * A read-only view of the list.
	 */
	public static <T> MiList<T> unmodifiableList(final List<? extends T> list) {
		// Wraps a view rather than a copy, so later changes of the source list show through the
		// result.
		return new McTypeSafeList<>(Collections.<T> unmodifiableList(list));
	}

	/**
	 * A read-only copy: later changes of the source do not show.
	 */
	public static <T> MiList<T> unmodifiableListCopy(final Collection<? extends T> elements) {
		return new McTypeSafeList<>(Collections.unmodifiableList(new ArrayList<T>(elements)));
	}

	public static <T> MiList<T> convertList(final List<T> list) {
		// Returns the argument itself when it is already an MiList; otherwise wraps it without
		// copying, so changes go both ways.
		return list instanceof MiList ? (MiList<T>) list : new McTypeSafeList<>(list);
	}

	public static <T> MiCollection<T> createCollection() {
		return new McTypeSafeCollection<>(new ArrayList<T>());
	}

	public static <T> MiSet<T> createHashSet() {
		return new McTypeSafeSet<>(new HashSet<T>());
	}

	public static <T> MiSet<T> createHashSet(final Collection<? extends T> elements) {
		return new McTypeSafeSet<>(new HashSet<T>(elements));
	}

	public static <T> MiSet<T> createHashSet(final Iterable<? extends T> elements) {
		final MiSet<T> result = createHashSet();
		result.addAll(elements);
		return result;
	}

	@SafeVarargs
	public static <T> MiSet<T> createHashSet(final T... elements) {
		return new McTypeSafeSet<>(new HashSet<T>(Arrays.asList(elements)));
	}

	public static <T> MiSet<T> hashSet() {
		return createHashSet();
	}

	public static <T> MiSet<T> hashSet(final Collection<? extends T> elements) {
		return createHashSet(elements);
	}

	public static <T> MiSet<T> createLinkedHashSet() {
		return new McTypeSafeSet<>(new LinkedHashSet<T>());
	}

	/**
	 * A null comparator makes the TreeSet use the elements' natural ordering.
	 */
	public static <T> MiSortedSet<T> createTreeSet(final Comparator<? super T> comparator) {
		return new McTypeSafeSortedSet<>(new TreeSet<T>(comparator));
	}

	public static <E extends Enum<E>> MiSet<E> createEnumSet(final Class<E> enumClass) {
		return new McTypeSafeSet<>(EnumSet.noneOf(enumClass));
	}

	public static <E extends Enum<E>> MiSet<E> enumSetAllOf(final Class<E> enumClass) {
		return new McTypeSafeSet<>(EnumSet.allOf(enumClass));
	}

	@SafeVarargs
	public static <E extends Enum<E>> MiSet<E> enumSetOf(final E first, final E... rest) {
		// EnumSet.of needs the first constant, so the set is never empty.
		return new McTypeSafeSet<>(EnumSet.of(first, rest));
	}

	public static <T> MiSet<T> emptySet() {
		return new McTypeSafeSet<>(Collections.<T> emptySet());
	}

	public static <T> MiSet<T> unmodifiableSet(final Set<? extends T> set) {
		return new McTypeSafeSet<>(Collections.<T> unmodifiableSet(set));
	}

	public static <T> MiSet<T> convertSet(final Set<T> set) {
		return set instanceof MiSet ? (MiSet<T>) set : new McTypeSafeSet<>(set);
	}

	public static <T> MiDeque<T> createArrayDeque() {
		// ArrayDeque rejects null elements with NullPointerException; the linked deque below
		// accepts them.
		return new McTypeSafeDeque<>(new ArrayDeque<T>());
	}

	public static <T> MiDeque<T> createLinkedDeque() {
		return new McTypeSafeDeque<>(new LinkedList<T>());
	}

	public static <T> MiStack<T> createStack() {
		return new McTypeSafeStack<>();
	}

	public static <K, V> MiMap<K, V> createHashMap() {
		return new McTypeSafeMap<>(new HashMap<K, V>());
	}

	public static <K, V> MiMap<K, V> createHashMap(final Map<? extends K, ? extends V> map) {
		return new McTypeSafeMap<>(new HashMap<K, V>(map));
	}

	public static <K, V> MiMap<K, V> hashMap() {
		return createHashMap();
	}

	public static <K, V> McMapBuilder<K, V> hashMapBuilder() {
		// Each call starts a builder over its own new hash map.
		return new McMapBuilder<>(McTypeSafe.<K, V> createHashMap());
	}

	public static <K, V> MiMap<K, V> createLinkedHashMap() {
		return new McTypeSafeMap<>(new LinkedHashMap<K, V>());
	}

	public static <K extends Comparable<? super K>, V> MiSortedMap<K, V> createTreeMap() {
		// Keys are ordered by their compareTo, which the Comparable bound on K guarantees.
		return new McTypeSafeSortedMap<>(new TreeMap<K, V>());
	}

	public static <K extends Enum<K>, V> MiMap<K, V> createEnumMap(final Class<K> keyClass) {
		// Only constants of keyClass can be keys.
		return new McTypeSafeMap<>(new EnumMap<K, V>(keyClass));
	}

	public static <K, V> MiMap<K, V> emptyMap() {
		return new McTypeSafeMap<>(Collections.<K, V> emptyMap());
	}

	public static <K, V> MiMap<K, V> unmodifiableMap(final Map<? extends K, ? extends V> map) {
		return new McTypeSafeMap<>(Collections.<K, V> unmodifiableMap(map));
	}

	public static <K, V> MiMap<K, V> convertMap(final Map<K, V> map) {
		return map instanceof MiMap ? (MiMap<K, V>) map : new McTypeSafeMap<>(map);
	}

	public static <K, V> MiMultiMap<K, V> createMultiMap() {
		return new McMultiMap<>();
	}

	/**
	 * Fills a map by chained puts.
	 */
	public static final class McMapBuilder<K, V> {

		/**
		 * The map being filled; build returns this same instance, so putTS calls made after build
		 * still change it.
		 */
		private final MiMap<K, V> map;

		McMapBuilder(final MiMap<K, V> map) {
			this.map = map;
		}

		/**
		 * Replaces the value of a key already present, as Map.put does.
		 */
		public McMapBuilder<K, V> putTS(final K key, final V value) {
			this.map.putTS(key, value);
			return this;
		}

		public MiMap<K, V> build() {
			return this.map;
		}
	}
}
