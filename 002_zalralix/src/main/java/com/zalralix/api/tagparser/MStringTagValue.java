/*
 * Holds a text attribute value. UNDEF, built by the private constructor, has null text, so
 * toString falls back to MTagValue's own text when the value is undefined.
 */
package com.zalralix.api.tagparser;

/** A text; UNDEF when the attribute was not given. */
public class MStringTagValue extends MTagValue {
	public static final MStringTagValue UNDEF = new MStringTagValue();

	private final String value;

	private MStringTagValue() {
		super(true);
		this.value = null;
	}

	public MStringTagValue(final String value) {
		this.value = value;
	}

	public String get() {
		return this.value;
	}

	@Override
	public String toString() {
		return isUndefined() ? super.toString() : this.value;
	}
}
