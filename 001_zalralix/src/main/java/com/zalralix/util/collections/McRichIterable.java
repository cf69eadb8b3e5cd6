/*
 * Wraps any Iterable so it can be queried. filter, map, flatMap and concat return new wrappers
 * whose iterators pull lazily from their source, and each call to iterator() starts a fresh walk.
 * Later changes to the source therefore show through. The terminal operations (exists, forall,
 * isEmpty, toList, toSet, sort, toPtr) each walk the source again per call, and nothing is cached
 * between calls.
 */
package com.zalralix.util.collections;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

public final class McRichIterable<T> implements MiRichIterable<T> {

	/**
	 * Read on each iterator() call and never copied, so the wrapper reflects the source's current
	 * contents.
	 */
	private final Iterable<? extends T> source;

	private McRichIterable(final Iterable<? extends T> source) {
		this.source = source;
	}

	/**
	 * A live view of the iterable.
	 */
	public static <T> MiRichIterable<T> wrap(final Iterable<? extends T> source) {
		return new McRichIterable<T>(source);
	}

	public static <T> MiRichIterable<T> empty() {
		return new McRichIterable<T>(Collections.<T> emptyList());
	}

	/**
	 * The elements of the first, then those of the second.
	 */
	public static <T> MiRichIterable<T> concat(final Iterable<? extends T> first, final Iterable<? extends T> second) {
		// Switches to the second iterable only once, after the first runs dry, and asks for its
		// iterator only then; onFirst stops a new second iterator from being fetched on later
		// hasNext calls. For first [1, 2] and second [3], hasNext after 2 moves current to the
		// second iterator and next yields 3.
		return new McRichIterable<T>(() -> new Iterator<T>() {
			private Iterator<? extends T> current = first.iterator();
			private boolean onFirst = true;

			@Override
			public boolean hasNext() {
				if (!this.current.hasNext() && this.onFirst) {
					this.onFirst = false;
					this.current = second.iterator();
				}
				return this.current.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return this.current.next();
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		return (Iterator<T>) this.source.iterator();
	}

	@Override
	public MiRichIterable<T> filter(final MiPredicate<? super T> predicate) {
		// hasNext advances the source until a match is found and parks it in nextElement; ready
		// marks it as pending so repeated hasNext calls skip nothing, and next clears it. For [1,
		// 2, 3] with an odd-number predicate, the first hasNext reads 1 and stops, next returns 1,
		// and the following hasNext reads and rejects 2, then holds 3.
		return new McRichIterable<T>(() -> new Iterator<T>() {
			private final Iterator<T> iterator = McRichIterable.this.iterator();
			private T nextElement;
			private boolean ready;

			@Override
			public boolean hasNext() {
				while (!this.ready && this.iterator.hasNext()) {
					final T candidate = this.iterator.next();
					if (predicate.satisfiedBy(candidate)) {
						this.nextElement = candidate;
						this.ready = true;
					}
				}
				return this.ready;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				this.ready = false;
				return this.nextElement;
			}
		});
	}

	@Override
	public <R> MiRichIterable<R> map(final MiFunction<? super T, ? extends R> function) {
		// The function is applied on each next call, so it runs again on every iteration of the
		// view; no result is stored.
		return new McRichIterable<R>(() -> new Iterator<R>() {
			private final Iterator<T> iterator = McRichIterable.this.iterator();

			@Override
			public boolean hasNext() {
				return this.iterator.hasNext();
			}

			@Override
			public R next() {
				return function.apply(this.iterator.next());
			}
		});
	}

	@Override
	public <R> MiRichIterable<R> flatMap(final MiFunction<? super T, ? extends Iterable<? extends R>> function) {
		// inner starts empty so the first hasNext pulls from outer; the loop skips outer elements
		// whose iterables are empty. For [[], [a], []] the view yields only a.
		return new McRichIterable<R>(() -> new Iterator<R>() {
			private final Iterator<T> outer = McRichIterable.this.iterator();
			private Iterator<? extends R> inner = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				while (!this.inner.hasNext() && this.outer.hasNext()) {
					this.inner = function.apply(this.outer.next()).iterator();
				}
				return this.inner.hasNext();
			}

			@Override
			public R next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return this.inner.next();
			}
		});
	}

	@Override
	public boolean exists(final MiPredicate<? super T> predicate) {
		// Stops at the first match; an empty source gives false.
		for (final T element : this) {
			if (predicate.satisfiedBy(element)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean forall(final MiPredicate<? super T> predicate) {
		// Stops at the first failure; an empty source gives true.
		for (final T element : this) {
			if (!predicate.satisfiedBy(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Starts a fresh iteration; on a filtered view this runs the predicate until the first
		// match or the end.
		return !iterator().hasNext();
	}

	@Override
	public MiList<T> sort(final Comparator<? super T> comparator) {
		// Sorts the list that toList builds from a full walk of the source.
		return toList().sorted(comparator);
	}

	@Override
	public MiList<T> toList() {
		return McTypeSafe.createArrayList(this);
	}

	@Override
	public MiSet<T> toSet() {
		// Elements go into the set from createLinkedHashSet in iteration order.
		final MiSet<T> result = McTypeSafe.createLinkedHashSet();
		for (final T element : this) {
			result.add(element);
		}
		return result;
	}

	@Override
	public MiOpt<T> toPtr() {
		// Only the first element is read; the rest of the source is not walked.
		final Iterator<T> iterator = iterator();
		return iterator.hasNext() ? McOpt.opt(iterator.next()) : McOpt.<T> none();
	}

	@Override
	public String toString() {
		// Walks the whole source to build the text.
		return toList().toString();
	}
}
