package com.zalralix.util.typesafe;

import java.util.Collection;
import java.util.Set;

public interface MiSet<T> extends MiCollection<T>, Set<T> {

	/**
	 * Adds the elements and returns this set.
	 */
	default MiSet<T> appendAll(final Collection<? extends T> elements) {
		addAll(elements);
		return this;
	}
}
