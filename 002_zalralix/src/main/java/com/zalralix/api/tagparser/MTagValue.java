package com.zalralix.api.tagparser;

/** The value of a tag attribute; UNDEF (and the other undefined sentinels) stand for "not given". */
public class MTagValue {
	public static final MTagValue UNDEF = new MTagValue(true);

	private final boolean undefined;

	protected MTagValue(final boolean undefinedSentinel) {
		this.undefined = true;
	}

	protected MTagValue() {
		this.undefined = false;
	}

	public boolean isUndefined() {
		return this.undefined;
	}

	@Override
	public String toString() {
		return this.undefined ? "<undefined>" : super.toString();
	}
}
