/*
 * Holds an optional true/false attribute of a tag, parsed without regard to case. getValue reports
 * UNDEF until a value is set, while getBooleanValue falls back to the default, so isDefined tells
 * whether the tag gave the attribute.
 */
package com.zalralix.api.tagparser;

import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/** An attribute that is true or false; it has a default, so it is defined only when given. */
public class MBooleanTagAttribute extends MTagAttribute {
	private final MBooleanTagValue defaultValue;
	private MBooleanTagValue value;

	public MBooleanTagAttribute(final String attrId, final boolean defaultValue) {
		super(false, attrId);
		this.defaultValue = MBooleanTagValue.valueOf(defaultValue);
	}

	@Override
	public MTagValue getValue() {
		return this.value != null ? this.value : MTagValue.UNDEF;
	}

	public MBooleanTagValue getBooleanValue() {
		return this.value != null ? this.value : this.defaultValue;
	}

	@Override
	public void setValue(final IMParserError errors, final MTagValue value) throws MParserException {
		if (!(value instanceof MBooleanTagValue)) {
			errors.semError("Attribute " + getAttrId() + " must be true or false");
			// A value that is not boolean is reported, and the earlier value is kept.
			return;
		}
		this.value = (MBooleanTagValue) value;
	}

	@Override
	public MTagValue parseValue(final String text, final IMParserError errors) throws MParserException {
		// "TRUE" and "False" are accepted too.
		if (text.equalsIgnoreCase("true")) {
			return MBooleanTagValue.TRUE;
		}
		if (text.equalsIgnoreCase("false")) {
			return MBooleanTagValue.FALSE;
		}
		errors.semError("Attribute " + getAttrId() + " must be true or false, not '" + text + "'");
		// Other text, such as "yes", is reported and gives UNDEF.
		return MTagValue.UNDEF;
	}
}
