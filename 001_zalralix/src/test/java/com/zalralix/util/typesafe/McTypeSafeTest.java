package com.zalralix.util.typesafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;

class McTypeSafeTest {

	@Test
	void listsWrapTheirSourceAndChangeInPlace() {
		final List<String> source = new ArrayList<>(Arrays.asList("b", "c", "a"));
		final MiList<String> list = McTypeSafe.convertList(source);
		assertEquals(Arrays.asList("a", "b", "c"), list.sorted(Comparator.naturalOrder()));
		assertEquals(Arrays.asList("a", "b", "c"), source);
		list.reverse().append("z");
		assertEquals(Arrays.asList("c", "b", "a", "z"), source);
		assertEquals("b", list.getOpt(1).get());
		assertTrue(list.getOpt(4).isNone());
		list.subListTS(0, 2).clear();
		assertEquals(Arrays.asList("a", "z"), source);

		final MiList<String> copy = McTypeSafe.unmodifiableListCopy(source);
		source.clear();
		assertEquals(Arrays.asList("a", "z"), copy);
		assertThrows(UnsupportedOperationException.class, () -> copy.add("x"));
	}

	@Test
	void collectionsEqualTheirJavaCounterparts() {
		final MiSet<String> set = McTypeSafe.createHashSet("x", "y");
		assertEquals(new HashSet<>(Arrays.asList("x", "y")), set);
		assertEquals(set, new HashSet<>(Arrays.asList("x", "y")));
		assertEquals(new HashSet<>(Arrays.asList("x", "y")).hashCode(), set.hashCode());
		assertTrue(set.equalsTS(McTypeSafe.createHashSet(Arrays.asList("y", "x"))));
		assertEquals(McTypeSafe.createArrayList("x"), Arrays.asList("x"));

		final MiList<String> list = McTypeSafe.createArrayList();
		list.addAll(McOpt.opt("o"));
		list.addAll(McOpt.<String> none());
		assertEquals(Arrays.asList("o"), list);
	}

	@Test
	void mapsReadTypedAndFailOnMissingKeys() {
		final MiMap<String, Integer> map = McTypeSafe.createLinkedHashMap();
		map.putTS("one", 1);
		map.put("two", null);
		assertEquals(Integer.valueOf(1), map.getTS("one"));
		assertEquals(null, map.getTS("two"));
		assertThrows(McError.class, () -> map.getTS("three"));
		assertTrue(map.getOptTS("three").isNone());
		assertEquals(Integer.valueOf(3), map.getElseTS("three", 3));
		assertEquals(Integer.valueOf(1), map.removeTS("one").get());
		assertTrue(map.removeTS("one").isNone());
		map.keySetTS().removeTS("two");
		assertTrue(map.isEmpty());

		final MiSortedMap<Integer, String> sorted = McTypeSafe.createTreeMap();
		assertTrue(sorted.lastKeyOpt().isNone());
		sorted.put(5, "five");
		sorted.put(2, "two");
		assertEquals(Integer.valueOf(5), sorted.lastKeyOpt().get());
	}

	@Test
	void multiMapKeepsValuesPerKeyUntilTheLastIsRemoved() {
		final MiMultiMap<String, Integer> map = McTypeSafe.createMultiMap();
		map.put("a", 1);
		map.put("a", 2);
		map.put("b", 3);
		assertEquals(Arrays.asList(1, 2), map.get("a").get());
		assertEquals(2, map.size());
		assertFalse(map.remove("b", 4));
		assertTrue(map.remove("b", 3));
		assertTrue(map.get("b").isNone());
		assertEquals(Arrays.asList("a"), new ArrayList<>(map.keys()));
	}

	@Test
	void stacksAndDequesKeepTheirOrder() {
		final MiStack<String> stack = McTypeSafe.createStack();
		stack.push("a");
		stack.push("b");
		assertEquals("b", stack.peek());
		assertEquals("b", stack.pop());
		assertEquals("a", stack.pop());
		assertThrows(RuntimeException.class, stack::peek);

		final MiDeque<String> deque = McTypeSafe.createLinkedDeque();
		deque.add("m");
		deque.addFirst("f");
		assertEquals("m", deque.getLast());
		assertEquals("f", deque.getAny().get());
	}
}
