/*
 * Tag attribute that holds a dialog type. parseValue turns the text into one of the named
 * MDialogTypeTagValue constants, ignoring case, and setValue accepts only such values. Until it is
 * set, the value stays at the dialog type's UNDEF.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MTagAttribute;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

public class MDialogTypeTagAttribute extends MTagAttribute {
	private MDialogTypeTagValue value = MDialogTypeTagValue.UNDEF;

	public MDialogTypeTagAttribute(final boolean required, final String attrId) {
		super(required, attrId);
	}

	@Override
	public MTagValue getValue() {
		return this.value;
	}

	public MDialogTypeTagValue getDialogTypeValue() {
		return this.value;
	}

	@Override
	public void setValue(final IMParserError errors, final MTagValue value) throws MParserException {
		if (value instanceof MDialogTypeTagValue) {
			this.value = (MDialogTypeTagValue) value;
		} else {
			errors.semError("Attribute " + getAttrId() + " must be a dialog type");
		}
	}

	@Override
	public MTagValue parseValue(final String text, final IMParserError errors) throws MParserException {
		final MDialogTypeTagValue v = MDialogTypeTagValue.parse(text);
		if (v == null) {
			errors.semError("Unknown dialog type '" + text + "'");
			// If the error handler returns instead of throwing, this generic UNDEF is returned; it
			// is not an MDialogTypeTagValue, so setValue reports it a second time.
			return MTagValue.UNDEF;
		}
		return v;
	}
}
