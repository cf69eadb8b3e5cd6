package com.zalralix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Parses "key1=value1;key2=value2" (';' or ',' separated) into an ordered map. */
public final class MParameterParser {
	private MParameterParser() {
	}

	public static Map<String, String> parseKeyValuePairs(final String s) {
		final Map<String, String> map = new LinkedHashMap<>();
		if (s == null) {
			return map;
		}
		for (final String pair : s.split("[;,]")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			} else if (!pair.trim().isEmpty()) {
				map.put(pair.trim(), "");
			}
		}
		return map;
	}
}
