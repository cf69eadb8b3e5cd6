/*
 * Holds an optional whole number and converts it to and from the app call text; blank input parses
 * to the empty value, which prints as an empty string, and the GUI shows the same text as the app
 * call.
 */
package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;

/** A whole number, or empty. */
public class MIntegerDataValue extends MDataValue {
	private final Integer value;

	public MIntegerDataValue(final Integer value) {
		this.value = value;
	}

	public static MIntegerDataValue parseAppCallString(final String s) throws MDataValueFormatException {
		if (s.trim().isEmpty()) {
			return new MIntegerDataValue(null);
		}
		try {
			// The input is trimmed, so " 42 " reads as 42, while the error message shows the input
			// as it was given.
			return new MIntegerDataValue(Integer.valueOf(s.trim()));
		} catch (final NumberFormatException e) {
			throw new MDataValueFormatException("Illegal integer value: '" + s + "'");
		}
	}

	public int integerValue() {
		return this.value.intValue();
	}

	@Override
	public String getAppCallString() {
		return this.value == null ? "" : this.value.toString();
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return getAppCallString();
	}
}
