/*
 * Immutable request that carries display preferences to the analyzer: date and time formats,
 * decimal and thousands symbols, decimal count, and whether error alerts may be shown. The
 * constructor validates the inputs, and accept hands the request to the visitor's matching method.
 */
package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

public class McUpdatePreferencesRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	private final String dateFormat;
	private final String timeFormat;
	private final char decimalSymbol;
	private final int noOfDecimals;
	private final char thousandSeparator;
	private final boolean mayShowErrorAlert;

	/**
	 * Shared string check: null always fails, and blank text (empty after trim) fails unless
	 * emptyOk is set. Date and time formats both pass false, so "  " is rejected for either.
	 */
	private static void checkCommon(String value, String name, boolean emptyOk) {
		if (value == null) {
			throw new IllegalArgumentException("'" + name + "' must be != null");
		}
		if (!emptyOk && value.trim().length() == 0) {
			throw new IllegalArgumentException("'" + name + "' must be non-empty, is = '" + value + "'");
		}
	}

	private static void checkDateFormat(String value) {
		checkCommon(value, "dateFormat", false);
	}

	private static void checkTimeFormat(String value) {
		checkCommon(value, "timeFormat", false);
	}

	private static void checkDecimalSymbol(char value) {
	}

	private static void checkNoOfDecimals(int value) {
		// Zero decimals is accepted; only negative counts throw.
		if (value < 0) {
			throw new IllegalArgumentException("'noOfDecimals' must be > 0");
		}
	}

	private static void checkThousandSeparator(char value) {
	}

	public McUpdatePreferencesRequest(String dateFormat, String timeFormat, char decsep, int noDecimals, char thousep, boolean mayShowErrorAlert) {
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.decimalSymbol = decsep;
		this.noOfDecimals = noDecimals;
		this.thousandSeparator = thousep;
		this.mayShowErrorAlert = mayShowErrorAlert;
		// The checks run after the fields are assigned, but any failure throws out of the
		// constructor, so no request with invalid values is ever returned.
		checkDateFormat(dateFormat);
		checkTimeFormat(timeFormat);
		checkDecimalSymbol(decsep);
		checkNoOfDecimals(noDecimals);
		checkThousandSeparator(thousep);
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
	public void accept(MiVisitor visitor) throws IOException, InterruptedException {
		// Double dispatch: the visitor chooses the handling code for this concrete request type.
		visitor.updatePreferencesRequest(this);
	}

	@Override
	public String toJavaAnalyzerLogString() { return toString(); }

	@Override
	public String toString() {
		// The log string reuses this text, which leaves out the mayShowErrorAlert flag.
		return "McUpdatePreferencesRequest [dateFormat='" + dateFormat + "', timeFormat='" + timeFormat + "', decimalSymbol='" + decimalSymbol + "', noOfDecimals=" + noOfDecimals + ", thousandSeparator='" + thousandSeparator + "']";
	}
}
