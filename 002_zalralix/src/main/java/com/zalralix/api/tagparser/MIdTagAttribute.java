/*
 * Holds an identifier attribute of a tag. It starts as a private undefined marker, parseValue
 * builds a value from the tag text, and the two setValue methods replace it, only one of them
 * checking the type.
 */
package com.zalralix.api.tagparser;

import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/** An attribute that holds an identifier; with ignoreCase the identifier is kept in lower case. */
public class MIdTagAttribute extends MTagAttribute {
	/**
	 * Its id is null and it reports itself undefined, so isDefined stays false until a value is
	 * set.
	 */
	private static final MIdTagValue UNDEF = new MIdTagValue(null) {
		@Override
		public boolean isUndefined() {
			return true;
		}
	};

	private final boolean keepCase;
	private MIdTagValue value = UNDEF;

	public MIdTagAttribute(final boolean required, final String attrId) {
		this(required, false, attrId);
	}

	/** keepCase keeps the identifier as written; otherwise it is folded to lower case. */
	public MIdTagAttribute(final boolean required, final boolean keepCase, final String attrId) {
		super(required, attrId);
		this.keepCase = keepCase;
	}

	@Override
	public MTagValue getValue() {
		return this.value;
	}

	public MIdTagValue getIdValue() {
		return this.value;
	}

	public void setValue(final MIdTagValue value) {
		this.value = value;
	}

	@Override
	public void setValue(final IMParserError errors, final MTagValue value) throws MParserException {
		if (!(value instanceof MIdTagValue)) {
			errors.semError("Attribute " + getAttrId() + " must be an identifier");
			return;
		}
		this.value = (MIdTagValue) value;
	}

	@Override
	public MTagValue parseValue(final String text, final IMParserError errors) throws MParserException {
		// An identifier starts with a letter or '_' and continues with letters, digits, '_' or
		// '.', as in "Order.Id"; "1abc" is reported but still returned.
		if (!text.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			errors.semError("'" + text + "' is not an identifier (attribute " + getAttrId() + ")");
		}
		// Without keepCase, "Order.Id" is stored as "order.id".
		return new MIdTagValue(this.keepCase ? text : text.toLowerCase());
	}
}
