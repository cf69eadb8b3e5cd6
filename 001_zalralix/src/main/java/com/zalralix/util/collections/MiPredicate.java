/*
 * A test on candidates; and, or and not build new predicates that re-run the tests on each call,
 * and and/or evaluate this predicate first and short-circuit.
 */
package com.zalralix.util.collections;

public interface MiPredicate<T> {

	boolean satisfiedBy(T candidate);

	default MiPredicate<T> and(final MiPredicate<? super T> other) {
		return candidate -> satisfiedBy(candidate) && other.satisfiedBy(candidate);
	}

	default MiPredicate<T> or(final MiPredicate<? super T> other) {
		return candidate -> satisfiedBy(candidate) || other.satisfiedBy(candidate);
	}

	default MiPredicate<T> not() {
		return candidate -> !satisfiedBy(candidate);
	}
}
