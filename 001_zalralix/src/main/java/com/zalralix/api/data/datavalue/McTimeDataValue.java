/*
 * Stores a time as a non-negative count of seconds in an int. create folds hours, minutes and
 * seconds into that count, and parse reads colon-separated text and hands the parts to create. The
 * getters split the count back into hours, minutes and seconds, the text form joins them, and
 * comparison, hashing and equality use the count alone. One shared NULL instance is the null time,
 * and readResolve restores it after deserialization.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McTimeDataType;

/**
 * A time or duration, kept as whole seconds; hours are not wrapped at 24, so sums of times stay
 * exact. Its text form is "H:MM:SS".
 */
public final class McTimeDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private static final McTimeDataValue NULL = new McTimeDataValue(0, true);

	private final int totalSeconds;

	private McTimeDataValue(final int totalSeconds, final boolean isNull) {
		super(isNull);
		this.totalSeconds = totalSeconds;
	}

	/**
	 * The parts need not be normalised: create(1, 70, 0) is 2:10:00.
	 */
	public static McTimeDataValue create(final int hours, final int minutes, final int seconds) {
		// Long arithmetic keeps large hour values from overflowing before the range check.
		// create(1, 70, 0) gives 3600 + 4200 = 7800 seconds, shown as 2:10:00.
		final long total = hours * 3600L + minutes * 60L + seconds;
		// A negative part, or a total above Integer.MAX_VALUE, is refused.
		if(hours < 0 || minutes < 0 || seconds < 0 || total > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid time " + hours + ":" + minutes + ":" + seconds);
		}
		return new McTimeDataValue((int)total, false);
	}

	public static McTimeDataValue getNull() {
		return NULL;
	}

	/**
	 * Reads "H:MM" or "H:MM:SS"; minutes and seconds must be below 60.
	 */
	public static McTimeDataValue parse(final String text) {
		// The limit -1 keeps trailing empty parts, so "1:30:" yields three parts and the empty one
		// fails in parseInt instead of being dropped.
		final String[] parts = text.trim().split(":", -1);
		// A single number such as "12", or four parts such as "1:2:3:4", is refused.
		if(parts.length < 2 || parts.length > 3) {
			throw new IllegalArgumentException("Not a time: " + text);
		}
		final int hours = Integer.parseInt(parts[0]);
		final int minutes = Integer.parseInt(parts[1]);
		final int seconds = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
		// Only upper bounds are checked here; negative parts are refused by create.
		if(minutes > 59 || seconds > 59) {
			throw new IllegalArgumentException("Not a time: " + text);
		}
		return create(hours, minutes, seconds);
	}

	public int getHours() {
		// For 7800 seconds this gives 2 hours; the hours are never wrapped.
		return totalSeconds / 3600;
	}

	public int getMinutes() {
		// 7800 / 60 = 130, and 130 % 60 gives 10 minutes.
		return totalSeconds / 60 % 60;
	}

	public int getSeconds() {
		return totalSeconds % 60;
	}

	@Override
	public McTimeDataType getType() {
		return McTimeDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		return Integer.compare(totalSeconds, ((McTimeDataValue)other).totalSeconds);
	}

	@Override
	protected int dataValueHashCode() {
		return totalSeconds;
	}

	@Override
	protected String dataValueToString() {
		// Hours are not padded and may pass 24, so 90000 seconds prints as "25:00:00"; minutes and
		// seconds always have two digits.
		return String.format("%d:%02d:%02d", getHours(), getMinutes(), getSeconds());
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McTimeDataValue && ((McTimeDataValue)obj).totalSeconds == totalSeconds;
	}

	private Object readResolve() {
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitTime(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitTime(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitTime(this);
	}
}
