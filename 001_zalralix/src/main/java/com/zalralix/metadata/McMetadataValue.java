/*
 * Holds a metadata value as text, built from strings, keys or primitives through their toString
 * forms and parsed back on request. A null text marks no value: it reads as "", converts to the
 * undefined key, to false or to none, and it equals a value with empty text.
 */
package com.zalralix.metadata;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McMetadataValue implements MiMetadataValue {

	/**
	 * The single no-value instance, returned for a null text and for the undefined key.
	 */
	private static final McMetadataValue EMPTY = new McMetadataValue(null);

	private final String text;

	private McMetadataValue(final String text) {
		this.text = text;
	}

	/**
	 * A null text is no value.
	 */
	public static MiMetadataValue create(final String text) {
		return text == null ? EMPTY : new McMetadataValue(text);
	}

	/**
	 * The key's name; no value for the undefined key.
	 */
	public static MiMetadataValue create(final MiKey key) {
		return key.isUndefined() ? EMPTY : new McMetadataValue(key.asString());
	}

	public static MiMetadataValue create(final int value) {
		return new McMetadataValue(Integer.toString(value));
	}

	public static MiMetadataValue create(final long value) {
		return new McMetadataValue(Long.toString(value));
	}

	public static MiMetadataValue create(final float value) {
		return new McMetadataValue(Float.toString(value));
	}

	public static MiMetadataValue create(final double value) {
		return new McMetadataValue(Double.toString(value));
	}

	public static MiMetadataValue create(final boolean value) {
		return new McMetadataValue(Boolean.toString(value));
	}

	public static MiMetadataValue empty() {
		return EMPTY;
	}

	@Override
	public String stringValue() {
		return this.text == null ? "" : this.text;
	}

	@Override
	public MiKey toKeyString() {
		// Both null and empty text give the undefined key, so an empty stored entry reads as no
		// key.
		return this.text == null || this.text.isEmpty() ? McKey.undefined() : McKey.key(this.text);
	}

	@Override
	public boolean toBoolean() {
		// Any text other than "true", in any letter case, gives false, e.g. "yes" or "1".
		return Boolean.parseBoolean(stringValue().trim());
	}

	@Override
	public MiOpt<Integer> toInteger() {
		try {
			// Surrounding spaces are trimmed before parsing, so " 42 " gives 42, while "4.2" or no
			// value gives none.
			return McOpt.opt(Integer.valueOf(stringValue().trim()));
		} catch (final NumberFormatException e) {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<Long> toLong() {
		try {
			return McOpt.opt(Long.valueOf(stringValue().trim()));
		} catch (final NumberFormatException e) {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<Float> toFloat() {
		try {
			return McOpt.opt(Float.valueOf(stringValue().trim()));
		} catch (final NumberFormatException e) {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<Double> toDouble() {
		try {
			return McOpt.opt(Double.valueOf(stringValue().trim()));
		} catch (final NumberFormatException e) {
			return McOpt.none();
		}
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares the text as read, so no value and an empty text are equal.
		return obj instanceof McMetadataValue && stringValue().equals(((McMetadataValue) obj).stringValue());
	}

	@Override
	public int hashCode() {
		return stringValue().hashCode();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
