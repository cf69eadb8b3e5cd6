/*
 * Decides whether a property key names a key group or a value group. After upper-casing with the
 * US locale, the whole key must be KEYGROUP or VALUEGROUP, then a number of at least 1, a dot and
 * one or more characters. So "keyGroup3.label" passes, while "KEYGROUP0.x" and "KEYGROUP3" fail.
 */
package com.zalralix.client.analyzer.common;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MCKeyValueGroupUtils {

	private MCKeyValueGroupUtils() {}

	private static final Pattern keyGroupPattern = Pattern.compile("KEYGROUP([0-9]+)\\..+");
	private static final Pattern valueGroupPattern = Pattern.compile("VALUEGROUP([0-9]+)\\..+");

	private static boolean isKeyGroup(String key) {
		Matcher m = keyGroupPattern.matcher(key.toUpperCase(Locale.US));
		if (m.matches()) {
			// A digit run too long for an int makes parseInt throw NumberFormatException rather
			// than return false.
			int i = Integer.parseInt(m.group(1));
			if (i >= 1) {
				return true;
			}
		}
		return false;
	}

	private static boolean isValueGroup(String key) {
		Matcher m = valueGroupPattern.matcher(key.toUpperCase(Locale.US));
		if (m.matches()) {
			int i = Integer.parseInt(m.group(1));
			if (i >= 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean isKeyOrValueGroup(String key) {
		return isKeyGroup(key) || isValueGroup(key);
	}

}
