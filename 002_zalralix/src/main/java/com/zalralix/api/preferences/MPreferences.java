package com.zalralix.api.preferences;

import java.time.format.DateTimeFormatter;

/** The user's display preferences: date, time and number formats, and how dialogs open. */
public interface MPreferences {
	/** Told when a preference changes. */
	interface PreferencesListener {
		void valueChanged();
	}

	/** A date format as a pattern of d, M and y ("dd-MM-yyyy"). */
	final class DateFormat {
		private final String format;

		public DateFormat(final String format) {
			this.format = format;
		}

		public String getDateFormatString() {
			return this.format;
		}
	}

	/** A time format as a pattern of H or h, m, s and a ("HH:mm", "h:mm:ss aa"), as the workspace client sends them (java.text). */
	final class TimeFormat {
		private final String format;

		public TimeFormat(final String format) {
			this.format = format;
		}

		public String getTimeFormatString() {
			return this.format;
		}

		/** The format for java.time, where the am/pm marker is one "a" (java.text takes "aa" for it too). */
		public DateTimeFormatter getFormatter() {
			return DateTimeFormatter.ofPattern(this.format.replace("aa", "a"));
		}
	}

	/** Digit grouping symbol that stands for "no grouping". */
	char NO_DIGIT_GROUPING = '\uffff';

	DateFormat getDateFormat();

	TimeFormat getTimeFormat();

	int getNoOfDecimals();

	char getRealDecimalSymbol();

	/** @return the thousands separator, or NO_DIGIT_GROUPING. */
	char getRealDigitGroupingSymbol();

	boolean getOpenWindowsSeparately();

	boolean getUseDialogCache();

	/** The number and date formats in the form the report service reads. */
	String getINTLString();

	void addPreferencesListener(PreferencesListener listener);

	void removePreferencesListener(PreferencesListener listener);
}
