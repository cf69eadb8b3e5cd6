/*
 * Exposes a java.util List as MiList by forwarding each call to it. The chaining methods append,
 * appendAll, reverse and sorted change that list in place and return this wrapper rather than a
 * new list.
 */
package com.zalralix.util.typesafe;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Wraps a java.util list; changes go through to it.
 */
public class McTypeSafeList<T> extends McTypeSafeCollection<T> implements MiList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The same list the superclass wraps, kept with its List type for index-based calls.
	 */
	private final List<T> list;

	public McTypeSafeList(final List<T> list) {
		super(list);
		this.list = list;
	}

	@Override
	public int indexOfTS(final T element) {
		return this.list.indexOf(element);
	}

	@Override
	public MiList<T> subListTS(final int fromIndex, final int toIndex) {
		// Wraps a view: changes through it reach this list, and subList on the wrapper also goes
		// through here.
		return new McTypeSafeList<>(this.list.subList(fromIndex, toIndex));
	}

	@Override
	public MiOpt<T> getOpt(final int index) {
		// Checks the bounds itself, so no IndexOutOfBoundsException escapes; with three elements,
		// index 3 or -1 give none and index 2 gives the last element.
		return index >= 0 && index < this.list.size() ? McOpt.opt(this.list.get(index)) : McOpt.<T> none();
	}

	@Override
	public MiList<T> append(final T element) {
		// Fails with UnsupportedOperationException on read-only delegates such as emptyList.
		this.list.add(element);
		return this;
	}

	@Override
	public MiList<T> appendAll(final Collection<? extends T> elements) {
		this.list.addAll(elements);
		return this;
	}

	@Override
	public MiList<T> reverse() {
		Collections.reverse(this.list);
		return this;
	}

	@Override
	public MiList<T> sorted(final Comparator<? super T> comparator) {
		// A null comparator sorts by natural ordering, as List.sort does.
		this.list.sort(comparator);
		return this;
	}

	@Override
	public boolean addAll(final int index, final Collection<? extends T> c) {
		return this.list.addAll(index, c);
	}

	@Override
	public T get(final int index) {
		return this.list.get(index);
	}

	@Override
	public T set(final int index, final T element) {
		return this.list.set(index, element);
	}

	@Override
	public void add(final int index, final T element) {
		this.list.add(index, element);
	}

	@Override
	public T remove(final int index) {
		return this.list.remove(index);
	}

	@Override
	public int indexOf(final Object o) {
		return this.list.indexOf(o);
	}

	@Override
	public int lastIndexOf(final Object o) {
		return this.list.lastIndexOf(o);
	}

	@Override
	public ListIterator<T> listIterator() {
		return this.list.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(final int index) {
		return this.list.listIterator(index);
	}

	@Override
	public List<T> subList(final int fromIndex, final int toIndex) {
		return subListTS(fromIndex, toIndex);
	}
}
