package com.zalralix.util.calendar;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Date and time helpers. */
public final class MJCalendarUtils {
	private static final DateTimeFormatter ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	private MJCalendarUtils() {
	}

	/** The local date and time now, e.g. "2024-05-01T13:45:10.123". */
	public static String getCurrentDateTimeMillisAsISODateTimeMillis() {
		return ISO_MILLIS.format(LocalDateTime.now());
	}
}
