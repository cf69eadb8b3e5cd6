/*
 * Each check reduces to assertTrue, which calls fail only when the condition is false, so a
 * message is formatted only on failure.
 */
package com.zalralix.util.errorhandling;

import java.util.Objects;

import org.slf4j.helpers.MessageFormatter;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiOptional;
import com.zalralix.util.MiText;

/**
 * Checks of the program's own invariants; a failed check throws McError. Messages may hold "{}"
 * placeholders, filled in order with the arguments that follow.
 */
public final class McAssert {

	private McAssert() {
	}

	public static void assertTrue(final boolean condition, final String message, final Object... arguments) {
		if (!condition) {
			fail(message, arguments);
		}
	}

	public static void assertFalse(final boolean condition, final String message, final Object... arguments) {
		assertTrue(!condition, message, arguments);
	}

	public static void assertNotNull(final Object object, final String message, final Object... arguments) {
		assertTrue(object != null, message, arguments);
	}

	public static void assertDefined(final MiOptional value, final String message, final Object... arguments) {
		assertTrue(value.isDefined(), message, arguments);
	}

	public static void assertNone(final MiOpt<?> option, final String message, final Object... arguments) {
		assertTrue(option.isNone(), message, arguments);
	}

	public static void assertNotEmpty(final Iterable<?> iterable, final String message, final Object... arguments) {
		// A null iterable fails the check instead of throwing NullPointerException; for a non-null
		// one only the first hasNext of a fresh iterator is consulted.
		assertTrue(iterable != null && iterable.iterator().hasNext(), message, arguments);
	}

	public static void assertEquals(final Object expected, final Object actual, final String message) {
		// The caller's message is passed as the first argument, so braces in it are not read as
		// placeholders. For message "size", expected 2 and actual 3, the error reads "size
		// (expected: 2, actual: 3)".
		assertTrue(Objects.equals(expected, actual), "{} (expected: {}, actual: {})", message, expected, actual);
	}

	/**
	 * A text meant for display must be defined and not empty.
	 */
	public static void assertDisplayStringDefined(final MiText text) {
		assertTrue(text != null && text.isDefined() && !text.isEmpty(), "A display text must be defined and not empty");
	}

	/**
	 * Each object must be null.
	 */
	public static void checkIsAllNull(final Object... objects) {
		for (int i = 0; i < objects.length; i++) {
			// Fails at the first non-null argument and names its index; checkIsAllNull(null, "x")
			// fails with "Argument 1 must be null but is x".
			assertTrue(objects[i] == null, "Argument {} must be null but is {}", i, objects[i]);
		}
	}

	public static void fail(final String message, final Object... arguments) {
		// Without arguments the message is used as given, so braces in it stay; with arguments
		// SLF4J fills the placeholders left to right.
		throw McError.create(arguments.length == 0 ? message : MessageFormatter.arrayFormat(message, arguments).getMessage());
	}
}
