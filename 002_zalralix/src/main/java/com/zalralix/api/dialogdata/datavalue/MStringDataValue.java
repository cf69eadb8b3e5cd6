package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;

/** A string; in the app call format tab, line break and backslash are escaped with a backslash. */
public class MStringDataValue extends MDataValue {
	private final String value;

	public MStringDataValue(final String value) {
		this.value = value;
	}

	public String stringValue() {
		return this.value;
	}

	@Override
	public String getAppCallString() {
		return this.value;
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return this.value;
	}

	public static String escape(final String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Undoes escape; a backslash before any other character stands for that character. */
	public static String unEscape(final String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
