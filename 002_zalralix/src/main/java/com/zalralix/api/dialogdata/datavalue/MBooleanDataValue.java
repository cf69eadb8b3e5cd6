/*
 * Holds a nullable Boolean and converts it to and from the server's one-character form. parse
 * accepts only "", "0" or "1" after trimming, and the GUI shows the same string as the app call.
 */
package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;

/** A truth value, "1" or "0" in the app call format, or empty. */
public class MBooleanDataValue extends MDataValue {
	private final Boolean value;

	public MBooleanDataValue(final Boolean value) {
		this.value = value;
	}

	public static MBooleanDataValue parse(final String s) throws MDataValueFormatException {
		switch (s.trim()) {
			case "":
				return new MBooleanDataValue(null);
			case "0":
				return new MBooleanDataValue(Boolean.FALSE);
			case "1":
				return new MBooleanDataValue(Boolean.TRUE);
			default:
				throw new MDataValueFormatException("Illegal boolean value: '" + s + "'; expected 0 or 1");
		}
	}

	public boolean booleanValue() {
		// A null value counts as false, so an empty value and "0" both read false even though they
		// serialize differently.
		return this.value != null && this.value.booleanValue();
	}

	@Override
	public String getAppCallString() {
		return this.value == null ? "" : this.value.booleanValue() ? "1" : "0";
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return getAppCallString();
	}
}
