package com.zalralix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of named values read from lines of the form <code>Key=Value</code>. Subclasses register
 * their entries in {@link #entries}; keys the list does not know are skipped.
 */
public abstract class MInfoList {
	protected final List<InfoListEntry> entries = new ArrayList<>();

	/** One named value; an entry made without a default is required when the parse checks. */
	public static final class InfoListEntry {
		private final String key;
		private final boolean required;
		private String value;

		private InfoListEntry(final String key, final String defaultValue) {
			this.key = key;
			this.required = defaultValue == null;
			this.value = defaultValue;
		}

		public static InfoListEntry newEntry(final String key, final List<InfoListEntry> entries) {
			return add(new InfoListEntry(key, null), entries);
		}

		public static InfoListEntry newEntry(final String key, final List<InfoListEntry> entries, final String defaultValue) {
			return add(new InfoListEntry(key, defaultValue), entries);
		}

		private static InfoListEntry add(final InfoListEntry e, final List<InfoListEntry> entries) {
			entries.add(e);
			return e;
		}

		public String getKey() {
			return this.key;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * Fills list from in. With checkRequired, every required entry must have been read.
	 */
	public static void parse(final Reader in, final MInfoList list, final boolean checkRequired) throws IOException, MParserException {
		final MParserReader mIn = new MParserReader(in);
		final BufferedReader r = new BufferedReader(mIn);
		String line;
		int lineNo = 0;
		while ((line = r.readLine()) != null) {
			lineNo++;
			if (line.trim().isEmpty()) {
				continue;
			}
			final int eq = line.indexOf('=');
			if (eq <= 0) {
				throw new MParserException("Line " + lineNo + " is not of the form key=value:" + mIn.getLastLines(lineNo));
			}
			final String key = line.substring(0, eq).trim();
			for (final InfoListEntry e : list.entries) {
				if (e.key.equalsIgnoreCase(key)) {
					e.value = line.substring(eq + 1);
				}
			}
		}
		if (checkRequired) {
			for (final InfoListEntry e : list.entries) {
				if (e.value == null) {
					throw new MParserException("Missing entry '" + e.key + "'");
				}
			}
		}
	}
}
