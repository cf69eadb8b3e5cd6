package com.zalralix.util.http;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Reading HTTP header values. */
public final class MHTTPUtils {
	private MHTTPUtils() {
	}

	/** @return the delay in seconds of a Retry-After value like "120", or null if it is no number. */
	public static Integer parseHTTPDelay(final String value) {
		try {
			return Integer.valueOf(value.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	/** @return the time of an HTTP date ("Wed, 21 Oct 2015 07:28:00 GMT"), or null. */
	public static Calendar parseHTTPDate(final String value) {
		try {
			return GregorianCalendar.from(ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME));
		} catch (final DateTimeParseException e) {
			return null;
		}
	}
}
