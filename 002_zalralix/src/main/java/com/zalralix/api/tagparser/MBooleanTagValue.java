/*
 * Represents a boolean attribute value with exactly two shared instances; the private constructor
 * makes valueOf the only source, so values can be compared by identity.
 */
package com.zalralix.api.tagparser;

/** "true" or "false". */
public final class MBooleanTagValue extends MTagValue {
	public static final MBooleanTagValue TRUE = new MBooleanTagValue(true);
	public static final MBooleanTagValue FALSE = new MBooleanTagValue(false);

	private final boolean value;

	private MBooleanTagValue(final boolean value) {
		this.value = value;
	}

	public static MBooleanTagValue valueOf(final boolean b) {
		return b ? TRUE : FALSE;
	}

	public boolean get() {
		return this.value;
	}

	@Override
	public String toString() {
		return Boolean.toString(this.value);
	}
}
