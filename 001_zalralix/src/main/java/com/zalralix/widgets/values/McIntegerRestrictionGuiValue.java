/*
 * Restriction over whole numbers. EMPTY has no operand, the value constructor builds "equals
 * value", and typed operands are read through McIntegerGuiValue.EMPTY.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McIntegerRestrictionGuiValue extends McRestrictionGuiValue<Integer> {

	public static final McIntegerRestrictionGuiValue EMPTY = new McIntegerRestrictionGuiValue();

	private McIntegerRestrictionGuiValue() {
		super(McIntegerGuiValue.EMPTY);
	}

	public McIntegerRestrictionGuiValue(final Integer value) {
		super(McIntegerGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McIntegerGuiValue(value), null);
	}
}
