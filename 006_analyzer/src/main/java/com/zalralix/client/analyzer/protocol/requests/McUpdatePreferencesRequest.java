/*
 * Immutable request carrying regional display preferences: date and time formats, decimal symbol,
 * decimal count, thousand separator and whether error alerts may be shown. The constructor stores
 * every value and then runs the static checks, so a bad argument ends construction with
 * IllegalArgumentException. accept hands the request to the visitor's updatePreferencesRequest.
 * The log string is the toString text.
 */
package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

/**
 * Update user preferences.
 */
public class McUpdatePreferencesRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Null always fails. When canBeEmpty is false, whitespace-only text also fails because it is
	 * trimmed first, so "  " trims to length 0 and is rejected.
	 */
	private static void checkCommon(String string, String fieldName, boolean canBeEmpty) {
		if (string == null) {
			throw new IllegalArgumentException("'" + fieldName + "' must be != null");
		}
		if (!canBeEmpty && string.trim().length() == 0) {
			throw new IllegalArgumentException("'" + fieldName + "' must be non-empty, is = '" + string + "'");
		}
	}

	/**
	 * Both format strings pass canBeEmpty as false, so each must hold at least one non-whitespace
	 * character.
	 */
	private static void checkDateFormat(String dateFormat) {
		checkCommon(dateFormat, "dateFormat", false);
	}

	private static void checkTimeFormat(String timeFormat) {
		checkCommon(timeFormat, "timeFormat", false);
	}

	private static void checkDecimalSymbol(char decimalSymbol) {
		// No validation...
	}

	private static void checkNoOfDecimals(int noOfDecimals) {
		// Zero decimals is accepted and only negative counts throw, so 0 passes while -1 is
		// rejected.
		if (noOfDecimals < 0) {
			throw new IllegalArgumentException("'noOfDecimals' must be > 0");
		}
	}

	private static void checkThousandSeparator(char thousandSeparator) {
		// No validation...
	}

	/**
	 * @param dateFormat
	 *            the date format to use.
	 * @param timeFormat
	 *            the time format to use.
	 * @param decimalSymbol
	 *            the decimal symbol to use.
	 * @param noOfDecimals
	 *            the number of decimals to use.
	 * @param thousandSeparator
	 *            the thousand separator to use.
	 * @param mayShowErrorAlert
	 *            whether device may show alerts.
	 */
	public McUpdatePreferencesRequest(
			String dateFormat,
			String timeFormat,
			char decimalSymbol,
			int noOfDecimals,
			char thousandSeparator,
			boolean mayShowErrorAlert) {
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.decimalSymbol = decimalSymbol;
		this.noOfDecimals = noOfDecimals;
		this.thousandSeparator = thousandSeparator;
		this.mayShowErrorAlert = mayShowErrorAlert;
		// The checks run after the fields are assigned. If one throws, the constructor does not
		// complete and the caller gets no instance.
		checkDateFormat(dateFormat);
		checkTimeFormat(timeFormat);
		checkDecimalSymbol(decimalSymbol);
		checkNoOfDecimals(noOfDecimals);
		checkThousandSeparator(thousandSeparator);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public char getDecimalSymbol() {
		return decimalSymbol;
	}

	public int getNoOfDecimals() {
		return noOfDecimals;
	}

	public char getThousandSeparator() {
		return thousandSeparator;
	}

	public boolean getMayShowErrorAlert() {
		return mayShowErrorAlert;
	}

	@Override
	public void accept(MiAnalyzerRequest.MiVisitor visitor) throws IOException, InterruptedException {
		visitor.updatePreferencesRequest(this);
	}

	@Override
	public String toJavaAnalyzerLogString() {
		return toString();
	}

	@Override
	public String toString() {
		// Characters are wrapped in quotes while noOfDecimals is not. A count of 2 with ',' as
		// separator prints as noOfDecimals=2, thousandSeparator=','.
		return "McUpdatePreferencesRequest [dateFormat='" + dateFormat + "', timeFormat='" + timeFormat +
				"', decimalSymbol='" + decimalSymbol + "', noOfDecimals=" + noOfDecimals + ", thousandSeparator='" + thousandSeparator + "']";
	}

	private final String dateFormat;
	private final String timeFormat;
	private final char decimalSymbol;
	private final int noOfDecimals;
	private final char thousandSeparator;
	private final boolean mayShowErrorAlert;
}
