/*
 * Holds editable format settings. They start from a locale's short date and time patterns, its
 * decimal and grouping separators, and its currency's number of decimals. The constructor adjusts
 * the locale's patterns; after that, every getter and setter locks the object, so a reader sees
 * each value as last set.
 */
package com.zalralix.eclipse.core.regionalsettings;

import com.zalralix.api.MiRegionalSettings;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats for dates, times and numbers; starts from a locale's formats and can be changed.
 */
public class McRegionalSettings implements MiRegionalSettings {

	private static final int DEFAULT_NUMBER_OF_DECIMALS = 2;

	private String shortDateFormat;
	private String shortTimeFormat;
	private char decimalSeparator;
	private char thousandSeparator;
	private int numberOfDecimals;

	public McRegionalSettings(final Locale locale) {
		// in the forms the format preferences accept: a year of 2 or 4 digits, a 12-hour time with seconds and "aa"
		this.shortDateFormat = pattern(DateFormat.getDateInstance(DateFormat.SHORT, locale), "dd.MM.yy").replaceAll("(?<!y)y(?!y)", "yyyy");
		// Only the 12-hour form "mm a" is rewritten: h:mm a becomes h:mm:ss aa, while HH:mm stays
		// as it is.
		this.shortTimeFormat = pattern(DateFormat.getTimeInstance(DateFormat.SHORT, locale), "HH:mm").replace("mm a", "mm:ss aa");
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		this.decimalSeparator = symbols.getDecimalSeparator();
		this.thousandSeparator = symbols.getGroupingSeparator();
		this.numberOfDecimals = numberOfDecimals(locale);
	}

	private static String pattern(final DateFormat format, final String fallback) {
		return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : fallback;
	}

	private static int numberOfDecimals(final Locale locale) {
		try {
			// A currency without fixed fraction digits reports -1, and then two decimals are used.
			final int digits = Currency.getInstance(locale).getDefaultFractionDigits();
			return digits >= 0 ? digits : DEFAULT_NUMBER_OF_DECIMALS;
		} catch (final IllegalArgumentException e) {
			// a locale without a country has no currency
			return DEFAULT_NUMBER_OF_DECIMALS;
		}
	}

	@Override
	public synchronized String getShortDateFormat() {
		return this.shortDateFormat;
	}

	@Override
	public synchronized String getShortTimeFormat() {
		return this.shortTimeFormat;
	}

	@Override
	public synchronized char getDecimalSeparator() {
		return this.decimalSeparator;
	}

	@Override
	public synchronized char getThousandSeparator() {
		return this.thousandSeparator;
	}

	@Override
	public synchronized int getNumberOfDecimals() {
		return this.numberOfDecimals;
	}

	public synchronized void setShortDateFormat(final String shortDateFormat) {
		this.shortDateFormat = shortDateFormat;
	}

	public synchronized void setShortTimeFormat(final String shortTimeFormat) {
		this.shortTimeFormat = shortTimeFormat;
	}

	/**
	 * Takes the first character; an empty value keeps the separator.
	 */
	public synchronized void setDecimalSeparator(final String decimalSeparator) {
		if (decimalSeparator != null && !decimalSeparator.isEmpty()) {
			this.decimalSeparator = decimalSeparator.charAt(0);
		}
	}

	/**
	 * As with the decimal separator, only the first character is used, and null or empty keeps the
	 * current one.
	 */
	public synchronized void setThousandSeparator(final String thousandSeparator) {
		if (thousandSeparator != null && !thousandSeparator.isEmpty()) {
			this.thousandSeparator = thousandSeparator.charAt(0);
		}
	}

	public synchronized void setNumberOfDecimals(final int numberOfDecimals) {
		this.numberOfDecimals = numberOfDecimals;
	}
}
