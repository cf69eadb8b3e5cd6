/*
 * Converts gui values to text, and text back to numbers, yes/no values, dates, times and
 * durations. Separators and date and time patterns come from the regional settings on every call,
 * so a change of settings shows at the next call. toDisplayText chooses the form by the kind of
 * value. Each parse method tries the settings form first and then a few fixed forms, and throws
 * when none of them consumes the whole text. Duration parsing depends on the threshold set through
 * setParameters; until that is called, the threshold is Integer.MAX_VALUE.
 */
package com.zalralix.widgets.formatters;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.zalralix.api.MiRegionalSettings;
import com.zalralix.eclipse.core.regionalsettings.McRegionalSettingsFactory;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;

/** Reads and writes the text form of the value kinds, in the user's regional settings. */
public final class McValueFormatterSupport {

	public static final int AMOUNT_FRACTION_DIGITS = 2;
	public static final String YES = "Yes";
	public static final String NO = "No";

	/**
	 * Volatile, so a value set by setParameters on one thread is seen by readers on other threads;
	 * null until it is set.
	 */
	private static volatile MiValueFormatterParameters parameters;

	private McValueFormatterSupport() {
	}

	static void setParameters(final MiValueFormatterParameters newParameters) {
		parameters = newParameters;
	}

	public static int getMinutesThreshold() {
		// Read once into a local, so the null check and the call use the same object even if
		// setParameters runs in between. With no parameters the threshold is Integer.MAX_VALUE, so
		// parseDuration never reads a whole number as minutes.
		final MiValueFormatterParameters current = parameters;
		return current == null ? Integer.MAX_VALUE : current.getMinutesThreshold();
	}

	public static String toDisplayText(final MiGuiValue<?> value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		// Invalid text and restrictions have no single valid value to format, so the editor's text
		// is shown as it stands.
		if (!value.isValid() || value.isRestriction()) {
			return String.valueOf(value.getEditorValue());
		}
		final Object valid = value.getValidValue();
		if (value instanceof McIntegerGuiValue) {
			return numberFormat(0).format(valid);
		}
		if (value instanceof McDecimalGuiValue) {
			final int decimals = settings().getNumberOfDecimals();
			// Shows at least the configured decimals, and at most the value's own scale when that
			// is larger, so no digits are cut. With 2 decimals, 1234.5 (scale 1) shows as 1,234.50
			// and 1.2345 (scale 4) as 1.2345, using the separators from the settings.
			final DecimalFormat format = numberFormat(Math.max(decimals, ((BigDecimal) valid).scale()));
			format.setMinimumFractionDigits(decimals);
			return format.format(valid);
		}
		if (value instanceof McAmountGuiValue) {
			final DecimalFormat format = numberFormat(AMOUNT_FRACTION_DIGITS);
			format.setMinimumFractionDigits(AMOUNT_FRACTION_DIGITS);
			// The amount is held as a whole number of hundredths: 12345 becomes 123.45, always
			// with two decimals.
			return format.format(BigDecimal.valueOf(((Long) valid).longValue(), AMOUNT_FRACTION_DIGITS));
		}
		if (value instanceof McBooleanGuiValue) {
			return ((Boolean) valid).booleanValue() ? YES : NO;
		}
		if (value instanceof McDateGuiValue) {
			return new SimpleDateFormat(settings().getShortDateFormat()).format(((Calendar) valid).getTime());
		}
		if (value instanceof McTimeGuiValue) {
			return new SimpleDateFormat(settings().getShortTimeFormat()).format(((Calendar) valid).getTime());
		}
		// Tested on the valid value, not on the gui value, and only after all the kinds above.
		if (valid instanceof MiPopupValue) {
			return String.valueOf(((MiPopupValue) valid).getTitle());
		}
		return String.valueOf(valid);
	}

	/** The text that reads back to the same value. */
	public static String toEditText(final MiGuiValue<?> value) {
		return toDisplayText(value);
	}

	private static MiRegionalSettings settings() {
		return McRegionalSettingsFactory.getRegionalSettings();
	}

	private static DecimalFormat numberFormat(final int fractionDigits) {
		// The locale supplies the other symbols; the decimal and grouping separators come from the
		// regional settings, and the pattern groups thousands.
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		symbols.setDecimalSeparator(settings().getDecimalSeparator());
		symbols.setGroupingSeparator(settings().getThousandSeparator());
		final DecimalFormat format = new DecimalFormat("#,##0.#", symbols);
		format.setMaximumFractionDigits(fractionDigits);
		return format;
	}

	public static BigDecimal parseNumber(final String text) {
		// No limit on fraction digits and a BigDecimal result, so parsing keeps every digit.
		final DecimalFormat format = numberFormat(Integer.MAX_VALUE);
		format.setParseBigDecimal(true);
		final ParsePosition position = new ParsePosition(0);
		final Number number = format.parse(text, position);
		// Only a parse that consumes the whole text counts. Otherwise the text is read as a plain
		// BigDecimal literal, which throws NumberFormatException when that also fails.
		if (number != null && position.getIndex() == text.length()) {
			return (BigDecimal) number;
		}
		return new BigDecimal(text);
	}

	public static boolean parseBoolean(final String text) {
		// Case is ignored for the words; any other text, the empty string included, throws.
		if (text.equalsIgnoreCase(YES) || text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("x")) {
			return true;
		}
		if (text.equalsIgnoreCase(NO) || text.equalsIgnoreCase("false") || text.equals("0")) {
			return false;
		}
		throw new IllegalArgumentException(text);
	}

	public static Calendar parseDate(final String text) {
		return parseCalendar(text, new SimpleDateFormat(settings().getShortDateFormat()), new SimpleDateFormat("yyyy-MM-dd"));
	}

	public static Calendar parseTime(final String text) {
		return parseCalendar(text, new SimpleDateFormat(settings().getShortTimeFormat()), new SimpleDateFormat("HH:mm:ss"), new SimpleDateFormat("HH:mm"),
				new SimpleDateFormat("HHmm"));
	}

	private static Calendar parseCalendar(final String text, final DateFormat... formats) {
		for (final DateFormat format : formats) {
			// Non-lenient, so out-of-range fields such as a thirteenth month fail instead of
			// rolling over.
			format.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			final Date date = format.parse(text, position);
			// Formats are tried in order, and the first that consumes the whole text wins; the
			// Calendar uses the default time zone. A time typed as 0930 fits neither colon form,
			// so if the settings form does not take it, HHmm reads it as 09:30.
			if (date != null && position.getIndex() == text.length()) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				return calendar;
			}
		}
		throw new IllegalArgumentException(text);
	}

	/** "h:mm", decimal hours, or a whole number that counts minutes from the minutes threshold on. */
	public static McTimeDuration parseDuration(final String text) {
		// Digits only, and at or above the threshold: with a threshold of 60, 90 is read as 90
		// minutes while 5 goes to McTimeDuration.parse. A digit string beyond the long range
		// throws NumberFormatException.
		if (text.matches("\\d+") && Long.parseLong(text) >= getMinutesThreshold()) {
			return McTimeDuration.ofMinutes(Long.parseLong(text));
		}
		return McTimeDuration.parse(text);
	}
}
