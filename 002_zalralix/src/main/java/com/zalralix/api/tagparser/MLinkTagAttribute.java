package com.zalralix.api.tagparser;

import com.zalralix.util.IMParserError;

/**
 * <class>MLinkTagAttribute</class> is an attribute tag that contains the value of a link,
 * either as an MLinkTagValue or as an MIdTagValue.
 * @see MTagAttribute
 */

public class MLinkTagAttribute extends MTagAttribute {

	private MTagValue value = MTagValue.UNDEF;

	public MLinkTagAttribute(boolean required, String attrName) {
		super(required, attrName);
	}

	// overridden from MTagAttribute

	public void setValue(IMParserError errors, MTagValue value) throws Exception {
		// Only a link invocation or an id reference is stored. Anything else, null included,
		// throws before the current value is replaced.
		if (value instanceof MLinkTagValue || value instanceof MIdTagValue) {
			this.value = value;
		} else {
			throw new IllegalArgumentException("Expected MLinkTagValue or MIdTagValue");
		}

	}

	public MTagValue getValue() {
		return value;
	}

	public String toString() {
		return super.toString() + "\nValue: " + value;
	}

}
