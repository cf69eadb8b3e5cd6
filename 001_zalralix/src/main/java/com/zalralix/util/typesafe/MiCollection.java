package com.zalralix.util.typesafe;

import java.util.Collection;

import com.zalralix.util.MiOpt;

/**
 * A collection whose element-taking methods are typed ("TS"), unlike the Object-taking ones of
 * java.util.
 */
public interface MiCollection<T> extends Collection<T> {

	boolean containsTS(T element);

	/**
	 * Adds the elements of any iterable, e.g. of an option.
	 */
	boolean addAll(Iterable<? extends T> elements);

	boolean containsAllTS(Collection<? extends T> elements);

	boolean removeTS(T element);

	boolean removeAllTS(Collection<? extends T> elements);

	boolean retainAllTS(Collection<? extends T> elements);

	/**
	 * The first element in iteration order, none when empty.
	 */
	MiOpt<T> getAny();

	boolean equalsTS(MiCollection<? extends T> other);
}
