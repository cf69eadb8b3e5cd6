package com.zalralix.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class McRichIterableTest {

	@Test
	void filterMapAndFlatMapAreLiveViews() {
		final List<Integer> source = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
		final MiRichIterable<Integer> even = McRichIterable.wrap(source).filter(i -> i % 2 == 0);
		final MiRichIterable<String> texts = even.map(i -> "#" + i);
		assertEquals(Arrays.asList("#2", "#4"), texts.toList());
		source.add(6);
		assertEquals(Arrays.asList("#2", "#4", "#6"), texts.toList());
		assertEquals(Integer.valueOf(2), even.toPtr().get());
		assertTrue(McRichIterable.wrap(source).filter(i -> i > 9).toPtr().isNone());

		final MiRichIterable<Integer> flat = McRichIterable.wrap(Arrays.asList(Arrays.asList(1), Arrays.<Integer> asList(), Arrays.asList(2, 3)))
				.flatMap(McFunctions.<List<Integer>> identityFunction());
		assertEquals(Arrays.asList(1, 2, 3), flat.toList());
		assertEquals(Arrays.asList(3, 2, 1), flat.sort((a, b) -> b - a));
		assertEquals(Arrays.asList(1, 2, 3, 6), McRichIterable.concat(flat, McRichIterable.wrap(Arrays.asList(6))).toList());
		assertTrue(McRichIterable.empty().isEmpty());
	}

	@Test
	void predicatesCombine() {
		final MiPredicate<Integer> positive = i -> i > 0;
		final MiPredicate<Integer> even = new McPredicate<Integer>() {
			@Override
			public boolean satisfiedBy(final Integer candidate) {
				return candidate % 2 == 0;
			}
		};
		final MiRichIterable<Integer> numbers = McRichIterable.wrap(Arrays.asList(-2, -1, 1, 2));
		assertEquals(Arrays.asList(2), numbers.filter(positive.and(even)).toList());
		assertEquals(Arrays.asList(-2, 1, 2), numbers.filter(positive.or(even)).toList());
		assertEquals(Arrays.asList(-2, -1), numbers.filter(McPredicate.not(positive)).toList());
		assertTrue(numbers.exists(even));
		assertFalse(numbers.forall(positive));
		assertTrue(numbers.forall(McPredicates.constantlyTrue()));
	}
}
