package com.zalralix.util.typesafe;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.zalralix.util.MiOpt;

public interface MiList<T> extends MiCollection<T>, List<T> {

	int indexOfTS(T element);

	/**
	 * The index of the element, or elseIndex when the list does not hold it.
	 */
	default int indexOfElseTS(final T element, final int elseIndex) {
		final int index = indexOfTS(element);
		return index < 0 ? elseIndex : index;
	}

	/**
	 * A view of the given range, like subList.
	 */
	MiList<T> subListTS(int fromIndex, int toIndex);

	/**
	 * The element at the index, none when the index is outside the list.
	 */
	MiOpt<T> getOpt(int index);

	/**
	 * Adds the element at the end and returns this list.
	 */
	MiList<T> append(T element);

	MiList<T> appendAll(Collection<? extends T> elements);

	/**
	 * Reverses this list in place and returns it.
	 */
	MiList<T> reverse();

	/**
	 * Sorts this list in place and returns it.
	 */
	MiList<T> sorted(Comparator<? super T> comparator);
}
