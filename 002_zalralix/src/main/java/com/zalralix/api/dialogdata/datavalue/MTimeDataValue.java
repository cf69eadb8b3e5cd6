/*
 * Converts an optional LocalTime between the fixed "HH:mm:ss" app call text and the user's time
 * format. Both parse methods share one path, which maps blank input to the empty value and turns a
 * parse failure into MDataValueFormatException. Without preferences, the GUI side falls back to
 * the app call format.
 */
package com.zalralix.api.dialogdata.datavalue;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.zalralix.api.preferences.MPreferences;

/** A time of day, "HH:mm:ss" in the app call format, or empty; the GUI shows the user's time format. */
public class MTimeDataValue extends MDataValue {
	private static final DateTimeFormatter KERNEL = DateTimeFormatter.ofPattern("HH:mm:ss");
	private final LocalTime value;

	public MTimeDataValue(final LocalTime value) {
		this.value = value;
	}

	public static MTimeDataValue parseAppCallString(final String s) throws MDataValueFormatException {
		return parse(s, KERNEL);
	}

	public static MTimeDataValue parseGUIString(final String s, final MPreferences prefs) throws MDataValueFormatException {
		return parse(s, prefs == null ? KERNEL : prefs.getTimeFormat().getFormatter());
	}

	private static MTimeDataValue parse(final String s, final DateTimeFormatter f) throws MDataValueFormatException {
		if (s.trim().isEmpty()) {
			return new MTimeDataValue(null);
		}
		try {
			// With the user's format "HH:mm", "14:30" parses to 14:30, and its app call text is
			// then "14:30:00".
			return new MTimeDataValue(LocalTime.parse(s.trim(), f));
		} catch (final DateTimeParseException e) {
			throw new MDataValueFormatException("Illegal time value: '" + s + "'");
		}
	}

	@Override
	public String getAppCallString() {
		return this.value == null ? "" : KERNEL.format(this.value);
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		// An empty value stays empty before any format is applied.
		return this.value == null ? "" : preferences == null ? getAppCallString() : preferences.getTimeFormat().getFormatter().format(this.value);
	}
}
