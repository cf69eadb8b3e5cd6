/*
 * Decides whether a qualified field id names a numbered key group or value group, such as
 * "keyGroup2.name". Matching ignores case, and the group number must be at least 1.
 */
package com.zalralix.client.analyzer.common;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MCKeyValueGroupUtils {

	private MCKeyValueGroupUtils() {
	}

	private static final Pattern keyGroupPattern = Pattern.compile("KEYGROUP([0-9]+)\\..+");
	private static final Pattern valueGroupPattern = Pattern.compile("VALUEGROUP([0-9]+)\\..+");

	private static boolean isKeyGroup(String qualifiedFieldId) {
		// Upper-casing with Locale.US makes "keygroup1.x" match the pattern. A match needs digits,
		// then a dot, then at least one more character.
		Matcher keyGroupMatcher = keyGroupPattern.matcher(qualifiedFieldId.toUpperCase(Locale.US));
		if (keyGroupMatcher.matches()) {
			// The digits are parsed as an int. A digit run beyond int range makes parseInt throw
			// NumberFormatException.
			int keyGroupNo = Integer.parseInt(keyGroupMatcher.group(1));
			// Group 0 is rejected, so "KEYGROUP0.X" gives false. Leading zeros still count, so
			// "KEYGROUP01.X" parses to 1 and gives true.
			if (keyGroupNo >= 1) {
				return true;
			}
		}
		return false;
	}

	private static boolean isValueGroup(String qualifiedFieldId) {
		Matcher valueGroupMatcher = valueGroupPattern.matcher(qualifiedFieldId.toUpperCase(Locale.US));
		if (valueGroupMatcher.matches()) {
			int valueGroupNo = Integer.parseInt(valueGroupMatcher.group(1));
			if (valueGroupNo >= 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean isKeyOrValueGroup(String qualifiedFieldId) {

		// The key-group check runs first, and the value-group check runs only when it fails.
		if (isKeyGroup(qualifiedFieldId) || isValueGroup(qualifiedFieldId)) {
			return true;
		} else {
			return false;
		}
	}

}
