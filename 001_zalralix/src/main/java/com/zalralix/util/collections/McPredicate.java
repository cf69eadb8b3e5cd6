/*
 * Abstract base for named predicates, with a static negation helper that delegates to
 * MiPredicate.not.
 */
package com.zalralix.util.collections;

/**
 * Base of named predicates.
 */
public abstract class McPredicate<T> implements MiPredicate<T> {

	public static <T> MiPredicate<T> not(final MiPredicate<T> predicate) {
		return predicate.not();
	}
}
