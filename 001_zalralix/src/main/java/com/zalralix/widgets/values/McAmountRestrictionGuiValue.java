/*
 * Restriction over amounts. EMPTY has no operand, the value constructor builds "equals value", and
 * both read typed operands through McAmountGuiValue.EMPTY.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McAmountRestrictionGuiValue extends McRestrictionGuiValue<Long> {

	public static final McAmountRestrictionGuiValue EMPTY = new McAmountRestrictionGuiValue();

	private McAmountRestrictionGuiValue() {
		super(McAmountGuiValue.EMPTY);
	}

	public McAmountRestrictionGuiValue(final Long value) {
		super(McAmountGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McAmountGuiValue(value), null);
	}
}
