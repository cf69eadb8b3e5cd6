/*
 * Converts texts to their strings in iteration order, in a new modifiable list. An empty iterable
 * gives an empty list.
 */
package com.zalralix.util.text;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.util.MiText;

public final class McTextUtils {

	private McTextUtils() {
	}

	public static List<String> toStringList(final Iterable<? extends MiText> texts) {
		final List<String> strings = new ArrayList<>();
		for (final MiText text : texts) {
			strings.add(text.asString());
		}
		return strings;
	}
}
