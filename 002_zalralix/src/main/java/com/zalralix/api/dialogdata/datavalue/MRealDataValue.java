/*
 * Converts an optional BigDecimal between app call text, which uses '.', and the user's GUI text.
 * GUI input is rewritten into app call form and then parsed the same way, and output swaps '.' for
 * the decimal symbol without adding grouping.
 */
package com.zalralix.api.dialogdata.datavalue;

import java.math.BigDecimal;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

/** A decimal number with '.' as the decimal point in the app call format, or empty. */
public class MRealDataValue extends MDataValue {
	private final BigDecimal value;

	public MRealDataValue(final BigDecimal value) {
		this.value = value;
	}

	public static MRealDataValue parseAppCallString(final String s, final MText text) throws MDataValueFormatException {
		if (s.trim().isEmpty()) {
			return new MRealDataValue(null);
		}
		try {
			return new MRealDataValue(new BigDecimal(s.trim()));
		} catch (final NumberFormatException e) {
			throw new MDataValueFormatException(text != null ? text.IllegalRealValue() : "Illegal real value: '" + s + "'");
		}
	}

	/** Reads a number typed with the user's decimal and digit grouping symbols. */
	public static MRealDataValue parseGUIString(final String s, final MPreferences prefs, final MText text) throws MDataValueFormatException {
		String t = s.trim();
		if (prefs != null) {
			// Grouping symbols are removed first, then the decimal symbol becomes '.': with '.'
			// grouping and ',' decimal, "1.234,5" becomes "1234,5" and then "1234.5". In the
			// reverse order the new point would be deleted again.
			t = t.replace(String.valueOf(prefs.getRealDigitGroupingSymbol()), "").replace(prefs.getRealDecimalSymbol(), '.');
		}
		return parseAppCallString(t, text);
	}

	public double doubleValue() {
		return this.value.doubleValue();
	}

	@Override
	public String getAppCallString() {
		// toPlainString avoids exponent form, so 1E+3 is written "1000".
		return this.value == null ? "" : this.value.toPlainString();
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		final String s = getAppCallString();
		return preferences == null ? s : s.replace('.', preferences.getRealDecimalSymbol());
	}
}
