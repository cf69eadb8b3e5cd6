/*
 * Wraps a nullable LocalDate that goes to the server in the basic ISO form (eight digits: year,
 * month, day) and is shown to the user in their date pattern. Both public parsers feed one private
 * parser, which trims the input and maps a blank string to an empty value.
 */
package com.zalralix.api.dialogdata.datavalue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.zalralix.api.preferences.MPreferences;

/** A date, "yyyyMMdd" in the app call format, or empty; the GUI shows the user's date format. */
public class MDateDataValue extends MDataValue {
	private static final DateTimeFormatter KERNEL = DateTimeFormatter.BASIC_ISO_DATE;
	private final LocalDate value;

	public MDateDataValue(final LocalDate value) {
		this.value = value;
	}

	public static MDateDataValue parseAppCallString(final String s) throws MDataValueFormatException {
		return parse(s, KERNEL);
	}

	public static MDateDataValue parseGUIString(final String s, final MPreferences prefs) throws MDataValueFormatException {
		// Without preferences, the GUI string is read in the app call form, which matches what
		// getGUIString prints when preferences is null.
		return parse(s, prefs == null ? KERNEL : DateTimeFormatter.ofPattern(prefs.getDateFormat().getDateFormatString()));
	}

	private static MDateDataValue parse(final String s, final DateTimeFormatter f) throws MDataValueFormatException {
		if (s.trim().isEmpty()) {
			return new MDateDataValue(null);
		}
		try {
			return new MDateDataValue(LocalDate.parse(s.trim(), f));
		} catch (final DateTimeParseException e) {
			throw new MDataValueFormatException("Illegal date value: '" + s + "'");
		}
	}

	@Override
	public String getAppCallString() {
		return this.value == null ? "" : KERNEL.format(this.value);
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return this.value == null ? "" : preferences == null ? getAppCallString() : DateTimeFormatter.ofPattern(preferences.getDateFormat().getDateFormatString()).format(this.value);
	}
}
