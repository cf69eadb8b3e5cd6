package com.zalralix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Parses "key1=value1,key2=value2" (',' or ';' separated) into an ordered map. */
public final class MParameterParser {
	private MParameterParser() {
	}

	/** @throws MParserException if a pair has no '=' or an empty key */
	public static Map<String, String> parseKeyValuePairs(final String s) throws MParserException {
		final Map<String, String> map = new LinkedHashMap<>();
		for (final String pair : s.split("[;,]")) {
			if (pair.trim().isEmpty()) {
				continue;
			}
			final int eq = pair.indexOf('=');
			if (eq <= 0 || pair.substring(0, eq).trim().isEmpty()) {
				throw new MParserException("Expected key=value, found '" + pair.trim() + "'");
			}
			map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return map;
	}
}
