/*
 * Turns a calendar cell's date into a switch-style key, then lets the switch style resolve a
 * tooltip or widget style from that key. The key is read from a status string, which is the input
 * field's old value at the sorted row. In that string, months are separated by commas, a semicolon
 * marks where the current month begins, and each month holds one character per day. The month
 * offset between the reference date and the query date selects the month, and the query's day of
 * month selects the character. Any case out of range gives an undefined key.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for resolving switches based on calendar dates.
 */
final class McCalendarStyleResolver {

	private final static Logger logger = LoggerFactory.getLogger(McCalendarStyleResolver.class);

	private final static int MONTHS_IN_A_YEAR = 12;
	/**
	 * Serves both as the split-part count meaning that past months are present and as the limit
	 * above which a string is logged as invalid.
	 */
	private final static int HAS_PAST_MONTHS = 2;
	private final static String CURRENT_MONTH_SEPARATOR = ";";
	private final static String OTHER_SEPARATOR = ",";
	/**
	 * Sentinel from McStatusString.getKey meaning that no character applies; getKey maps it to
	 * McKey.undefined.
	 */
	private final static String NO_KEY = "";

	private final MiSwitchStyle switchStyle;
	private final MiFieldState4Pane inputField;

	McCalendarStyleResolver(final MiSwitchStyle switchStyle, final MiFieldState4Pane inputField) {
		// Only calendar switch styles are accepted.
		McAssert.assertTrue(switchStyle.getType() == MeSwitchStyle.CALENDAR, "Unsupported switch type: " + switchStyle.getType());
		this.switchStyle = switchStyle;
		this.inputField = inputField;
	}

	MiText resolveToolTip(final Calendar referenceDate, final Calendar queryDate, final int sortedRowIndex) {
		final MiKey key = this.getKey(referenceDate, queryDate, sortedRowIndex);
		return this.switchStyle.resolveToolTip(key);
	}

	MiWidgetStyle resolveWidgetStyle(final Calendar referenceDate, final Calendar queryDate, final int sortedRowIndex) {
		final MiKey key = this.getKey(referenceDate, queryDate, sortedRowIndex);
		return this.switchStyle.resolveWidgetStyle(key);
	}

	private MiKey getKey(final Calendar referenceDate, final Calendar queryDate, final int sortedRowIndex) {
		final McStatusString statusString = this.getStatusString(sortedRowIndex);
		final int differenceInMonths = this.computeMonthDifference(referenceDate, queryDate);
		final String key = statusString.getKey(differenceInMonths, queryDate.get(Calendar.DAY_OF_MONTH));
		return key.equals(NO_KEY) ? McKey.undefined() : McKey.key(key);
	}

	private int computeMonthDifference(final Calendar cal1, final Calendar cal2) {
		// Counts months from year zero, so days are ignored: a reference date in December of year
		// Y and a query date in February of year Y+1 give (Y*12+1+12) - (Y*12+11) = 2.
		final int months1 = (cal1.get(Calendar.YEAR) * MONTHS_IN_A_YEAR) + cal1.get(Calendar.MONTH);
		final int months2 = (cal2.get(Calendar.YEAR) * MONTHS_IN_A_YEAR) + cal2.get(Calendar.MONTH);
		return months2 - months1;
	}

	private McStatusString getStatusString(final int sortedRowIndex) {
		final McDataValue untypedDataValue = this.inputField.getOldValueAsDataValue(sortedRowIndex);
		// Values that are not strings produce an empty status string, which never yields a key.
		if(untypedDataValue.getType().isType(MiDataType.MeType.STRING)) {
			return new McStatusString((McStringDataValue)untypedDataValue);
		} else {
			return new McStatusString();
		}
	}

	/**
	 * Status string of the form "past,months;current,next,months", where each month
	 * holds one key character per day of the month.
	 */
	private static final class McStatusString {

		private final String[] months;
		private final int indexOfCurrentMonth;

		private McStatusString() {
			this.months = new String[0];
			// -1 marks a string with no data, and getKey checks for it first.
			this.indexOfCurrentMonth = -1;
		}

		private McStatusString(final McStringDataValue dataValue) {
			final String stringValue = dataValue.stringValue();
			final MiList<String> strings = McTypeSafe.createArrayList();
			final String[] splitOnCurrentMonthMarker = stringValue.split(CURRENT_MONTH_SEPARATOR);
			// Strings with more than one semicolon are logged, then parsed by the default branch,
			// which keeps only the text before the first semicolon and treats it as starting at
			// the current month.
			if(splitOnCurrentMonthMarker.length > HAS_PAST_MONTHS) {
				logger.error("Invalid status string for calendar: {}", stringValue);
			}
			// String.split drops trailing empty parts, so "abc;" yields a single part and is read
			// as current months only.
			switch (splitOnCurrentMonthMarker.length) {
				case HAS_PAST_MONTHS:
					final String[] pastMonths = splitOnCurrentMonthMarker[0].split(OTHER_SEPARATOR);
					final String[] currentAndNextMonths = splitOnCurrentMonthMarker[1].split(OTHER_SEPARATOR);
					strings.addAll(Arrays.asList(pastMonths));
					strings.addAll(Arrays.asList(currentAndNextMonths));
					this.months = strings.toArray(new String[0]);
					// For "ab,cd;ef,gh" the months become [ab, cd, ef, gh] and the current month
					// is at index 2.
					this.indexOfCurrentMonth = pastMonths.length;
					break;
				default:
					final String[] currentAndNextMonthsOnly = splitOnCurrentMonthMarker[0].split(OTHER_SEPARATOR);
					strings.addAll(Arrays.asList(currentAndNextMonthsOnly));
					this.months = strings.toArray(new String[0]);
					this.indexOfCurrentMonth = 0;
					break;
			}
		}

		private String getKey(final int monthDiff, final int dayInMonth) {
			if(this.indexOfCurrentMonth < 0) {
				return NO_KEY;
			}
			// Continuing that example, monthDiff -1 gives index 1, which is "cd".
			final int index = monthDiff + this.indexOfCurrentMonth;
			if((index < 0) || (index >= this.months.length)) {
				return NO_KEY;
			}
			final String month = this.months[index];
			McAssert.assertTrue(dayInMonth > 0, "Cannot have a day in month which is less than one.");
			final int dayInMonthAdjustForZeroBasedIndex = dayInMonth - 1;
			// Days past the end of a month's string give no key, so months may hold fewer
			// characters than they have days.
			if(dayInMonthAdjustForZeroBasedIndex >= month.length()) {
				return NO_KEY;
			}
			// Returns exactly one character; day 2 of "cd" gives "d".
			return month.substring(dayInMonthAdjustForZeroBasedIndex, dayInMonth);
		}

	}

}
