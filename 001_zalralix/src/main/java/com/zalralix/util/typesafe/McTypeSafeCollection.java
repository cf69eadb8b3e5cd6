/*
 * Adapts any java.util collection to MiCollection by forwarding each call to the one delegate it
 * holds, so the wrapper and the wrapped collection always show the same contents. The typed TS
 * methods make the same delegate calls as their Object-taking counterparts. Equality, hashing and
 * text all come from the delegate.
 */
package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Wraps a java.util collection; changes go through to it.
 */
public class McTypeSafeCollection<T> implements MiCollection<T>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serialization writes this field, so a wrapper only serializes when its delegate is
	 * serializable.
	 */
	private final Collection<T> delegate;

	public McTypeSafeCollection(final Collection<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean containsTS(final T element) {
		return this.delegate.contains(element);
	}

	@Override
	public boolean containsAllTS(final Collection<? extends T> elements) {
		return this.delegate.containsAll(elements);
	}

	@Override
	public boolean removeTS(final T element) {
		return this.delegate.remove(element);
	}

	@Override
	public boolean removeAllTS(final Collection<? extends T> elements) {
		return this.delegate.removeAll(elements);
	}

	@Override
	public boolean retainAllTS(final Collection<? extends T> elements) {
		return this.delegate.retainAll(elements);
	}

	@Override
	public MiOpt<T> getAny() {
		final Iterator<T> iterator = this.delegate.iterator();
		// Builds one iterator and reads at most one element, so the cost does not grow with the
		// size.
		return iterator.hasNext() ? McOpt.opt(iterator.next()) : McOpt.<T> none();
	}

	@Override
	public boolean equalsTS(final MiCollection<? extends T> other) {
		return equals(other);
	}

	@Override
	public int size() {
		return this.delegate.size();
	}

	@Override
	public boolean isEmpty() {
		return this.delegate.isEmpty();
	}

	@Override
	public boolean contains(final Object o) {
		return this.delegate.contains(o);
	}

	@Override
	public Iterator<T> iterator() {
		return this.delegate.iterator();
	}

	@Override
	public Object[] toArray() {
		return this.delegate.toArray();
	}

	@Override
	public <A> A[] toArray(final A[] a) {
		return this.delegate.toArray(a);
	}

	@Override
	public boolean add(final T e) {
		return this.delegate.add(e);
	}

	@Override
	public boolean remove(final Object o) {
		return this.delegate.remove(o);
	}

	@Override
	public boolean containsAll(final Collection<?> c) {
		return this.delegate.containsAll(c);
	}

	@Override
	public boolean addAll(final Collection<? extends T> c) {
		return this.delegate.addAll(c);
	}

	@Override
	public boolean addAll(final Iterable<? extends T> elements) {
		boolean changed = false;
		for (final T element : elements) {
			// The non-short-circuit |= keeps adding after the first change; for a set holding a
			// and the iterable [a, b], the adds give false then true, so the result is true.
			changed |= this.delegate.add(element);
		}
		return changed;
	}

	@Override
	public boolean removeAll(final Collection<?> c) {
		return this.delegate.removeAll(c);
	}

	@Override
	public boolean retainAll(final Collection<?> c) {
		return this.delegate.retainAll(c);
	}

	@Override
	public void clear() {
		this.delegate.clear();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof McTypeSafeCollection) {
			// Unwraps another wrapper and compares the two delegates, so wrappers of equal lists
			// are equal.
			return this.delegate.equals(((McTypeSafeCollection<?>) obj).delegate);
		}
		return this.delegate.equals(obj);
	}

	@Override
	public int hashCode() {
		// Matches equals, which also defers to the delegate.
		return this.delegate.hashCode();
	}

	@Override
	public String toString() {
		return this.delegate.toString();
	}
}
