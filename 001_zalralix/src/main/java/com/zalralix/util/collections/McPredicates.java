/*
 * Static factories for predicates: one that accepts every candidate, and one that tests membership
 * in a type-safe collection through its containsTS check.
 */
package com.zalralix.util.collections;

import com.zalralix.util.typesafe.MiCollection;

public final class McPredicates {

	private McPredicates() {
	}

	public static <T> MiPredicate<T> constantlyTrue() {
		return candidate -> true;
	}

	/**
	 * Satisfied by the elements of the collection.
	 */
	public static <T> MiPredicate<T> in(final MiCollection<T> elements) {
		return elements::containsTS;
	}
}
