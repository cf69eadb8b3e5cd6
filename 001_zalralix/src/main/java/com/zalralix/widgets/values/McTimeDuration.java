/*
 * Stores a duration only as a minute count; equality, ordering and hashing all use that count, and
 * hours are derived from it on demand.
 */
package com.zalralix.widgets.values;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A length of time in whole minutes, held by the server as decimal hours. Typed and shown as
 * "h:mm"; plain numbers are read as hours.
 */
public final class McTimeDuration implements Comparable<McTimeDuration>, Serializable {

	private static final long serialVersionUID = 1L;
	private static final BigDecimal SIXTY = BigDecimal.valueOf(60);

	private final long minutes;

	private McTimeDuration(final long minutes) {
		this.minutes = minutes;
	}

	public static McTimeDuration ofMinutes(final long minutes) {
		return new McTimeDuration(minutes);
	}

	public static McTimeDuration ofHours(final BigDecimal hours) {
		// Rounds half up to the nearest minute: 1.255 hours is 75.3 minutes, stored as 75.
		// longValueExact throws ArithmeticException beyond long range.
		return new McTimeDuration(hours.multiply(SIXTY).setScale(0, RoundingMode.HALF_UP).longValueExact());
	}

	public static McTimeDuration parse(final String text) {
		final int colon = text.indexOf(':');
		if (colon < 0) {
			// Without a colon the text is read as decimal hours, with ',' allowed as the
			// separator: "1,5" is 90 minutes.
			return ofHours(new BigDecimal(text.replace(',', '.')));
		}
		// The sign is taken from the text, because the hour part "-0" parses to 0 and would lose
		// it. "-0:30" gives -30, and "-1:15" gives -75.
		final boolean negative = text.startsWith("-");
		final long hours = Math.abs(Long.parseLong(text.substring(0, colon).trim()));
		final long mins = Long.parseLong(text.substring(colon + 1).trim());
		// Minutes must be 0 to 59, so "1:75" is rejected rather than read as 2:15.
		if (mins < 0 || mins >= 60) {
			throw new IllegalArgumentException(text);
		}
		final long total = hours * 60 + mins;
		return new McTimeDuration(negative ? -total : total);
	}

	public long getMinutes() {
		return this.minutes;
	}

	public BigDecimal getHours() {
		// Uses ten decimal places with trailing zeros stripped: 90 minutes gives 1.5, and 20
		// minutes gives 0.3333333333.
		return BigDecimal.valueOf(this.minutes).divide(SIXTY, 10, RoundingMode.HALF_UP).stripTrailingZeros();
	}

	@Override
	public int compareTo(final McTimeDuration other) {
		return Long.compare(this.minutes, other.minutes);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McTimeDuration && ((McTimeDuration) obj).minutes == this.minutes;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.minutes);
	}

	@Override
	public String toString() {
		final long abs = Math.abs(this.minutes);
		// Mirrors parse, with minutes always printed as two digits: -75 minutes prints "-1:15",
		// and 5 minutes prints "0:05".
		return String.format("%s%d:%02d", this.minutes < 0 ? "-" : "", abs / 60, abs % 60);
	}
}
