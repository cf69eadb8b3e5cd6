/*
 * Two string helpers: one scans the chars for any UTF-16 surrogate, as found in characters outside
 * the Basic Multilingual Plane; the other maps an array element by element through String.valueOf.
 */
package com.zalralix.util;

public final class McStringUtil {

	private McStringUtil() {
	}

	public static boolean containsSurrogateCharacter(final String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isSurrogate(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static String[] toStringArray(final Object[] values) {
		final String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null element becomes the text "null".
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}
}
