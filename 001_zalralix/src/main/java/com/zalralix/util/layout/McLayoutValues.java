/*
 * Package-private parser that turns a comma list into ints for the insets and margins parsers.
 */
package com.zalralix.util.layout;

import com.zalralix.util.errorhandling.McError;

final class McLayoutValues {

	private McLayoutValues() {
	}

	/**
	 * The comma-separated integers of the value.
	 */
	static int[] parseInts(final String value) {
		if (value == null) {
			throw McError.create("Missing layout value");
		}
		// Each part is trimmed. An empty part, as in "1,,2", fails to parse, while split drops
		// trailing empty parts, so "1,2," yields two values.
		final String[] parts = value.split(",");
		final int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				result[i] = Integer.parseInt(parts[i].trim());
			} catch (final NumberFormatException e) {
				throw McError.create("Not a number in layout value '" + value + "'", e);
			}
		}
		return result;
	}
}
