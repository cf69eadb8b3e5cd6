package com.zalralix.util.collections;

import java.util.Comparator;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

/**
 * An iterable with query operations. filter, map and flatMap are lazy views of the source.
 */
public interface MiRichIterable<T> extends Iterable<T> {

	MiRichIterable<T> filter(MiPredicate<? super T> predicate);

	<R> MiRichIterable<R> map(MiFunction<? super T, ? extends R> function);

	<R> MiRichIterable<R> flatMap(MiFunction<? super T, ? extends Iterable<? extends R>> function);

	boolean exists(MiPredicate<? super T> predicate);

	boolean forall(MiPredicate<? super T> predicate);

	boolean isEmpty();

	/**
	 * A new list of the elements in the comparator's order.
	 */
	MiList<T> sort(Comparator<? super T> comparator);

	MiList<T> toList();

	MiSet<T> toSet();

	/**
	 * The first element, none when empty.
	 */
	MiOpt<T> toPtr();
}
