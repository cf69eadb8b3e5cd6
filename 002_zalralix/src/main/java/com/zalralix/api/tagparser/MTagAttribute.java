package com.zalralix.api.tagparser;

import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/** An attribute of a tag: its name, whether it is required, and its value. */
public abstract class MTagAttribute {
	private final boolean required;
	private final String attrId;

	protected MTagAttribute(final boolean required, final String attrId) {
		this.required = required;
		this.attrId = attrId;
	}

	public String getAttrId() {
		return this.attrId;
	}

	public boolean isRequired() {
		return this.required;
	}

	public abstract MTagValue getValue();

	public abstract void setValue(IMParserError errors, MTagValue value) throws Exception;

	public boolean isDefined() {
		return !getValue().isUndefined();
	}

	public boolean isUndefined() {
		return getValue().isUndefined();
	}

	/**
	 * Reads the attribute's value from its text in a tag. The default reads "id" as a reference
	 * and "id(p1,p2)" as a link invocation.
	 */
	public MTagValue parseValue(final String text, final IMParserError errors) throws MParserException {
		final int open = text.indexOf('(');
		if (open < 0) {
			return new MIdTagValue(text.trim());
		}
		if (!text.trim().endsWith(")")) {
			errors.semError("Malformed link '" + text + "' for attribute " + this.attrId);
		}
		final java.util.List<String> params = new java.util.ArrayList<>();
		final String inner = text.substring(open + 1, text.lastIndexOf(')')).trim();
		if (!inner.isEmpty()) {
			for (final String p : inner.split(",")) {
				params.add(p.trim());
			}
		}
		return new MLinkTagValue(text.substring(0, open).trim(), params);
	}

	@Override
	public String toString() {
		return "Attribute: " + this.attrId + (this.required ? " (required)" : "");
	}
}
