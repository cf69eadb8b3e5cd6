package com.zalralix.api;

/**
 * The user's formats for dates, times and numbers.
 */
public interface MiRegionalSettings {

	String getShortDateFormat();

	String getShortTimeFormat();

	char getDecimalSeparator();

	char getThousandSeparator();

	int getNumberOfDecimals();
}
