/*
 * Holds a text attribute of a tag. A required one starts undefined, while one with a default
 * starts defined, so isDefined is true even when the tag omits it.
 */
package com.zalralix.api.tagparser;

import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/** An attribute that holds a text, with an optional default. */
public class MStringTagAttribute extends MTagAttribute {
	private MStringTagValue value;

	public MStringTagAttribute(final boolean required, final String attrId) {
		super(required, attrId);
		this.value = MStringTagValue.UNDEF;
	}

	public MStringTagAttribute(final String attrId, final String defaultValue) {
		super(false, attrId);
		this.value = new MStringTagValue(defaultValue);
	}

	@Override
	public MTagValue getValue() {
		return this.value;
	}

	public MStringTagValue getStringValue() {
		return this.value;
	}

	@Override
	public void setValue(final IMParserError errors, final MTagValue value) throws MParserException {
		// Any other value is stored as its text, e.g. a link value as "id(p1,p2)", and no error is
		// reported.
		this.value = value instanceof MStringTagValue ? (MStringTagValue) value : new MStringTagValue(value.toString());
	}

	@Override
	public MTagValue parseValue(final String text, final IMParserError errors) {
		return new MStringTagValue(text);
	}
}
