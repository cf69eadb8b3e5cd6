/*
 * Restriction over text. Its prototype is McStringGuiValue.EMPTY, so plain typed text uses the
 * default search operator. An empty string gives an EMPTY operand, which leaves the restriction
 * empty.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McStringRestrictionGuiValue extends McRestrictionGuiValue<String> {

	public static final McStringRestrictionGuiValue EMPTY = new McStringRestrictionGuiValue();

	private McStringRestrictionGuiValue() {
		super(McStringGuiValue.EMPTY);
	}

	public McStringRestrictionGuiValue(final String value) {
		super(McStringGuiValue.EMPTY, MeRestrictionOperator.EQUALS, McStringGuiValue.createValidGuiValue(value), null);
	}
}
