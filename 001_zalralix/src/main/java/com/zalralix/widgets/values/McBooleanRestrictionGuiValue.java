/*
 * Restriction over yes/no values. EMPTY has no operand, the value constructor builds "equals
 * value", and operands are read through McBooleanGuiValue.EMPTY.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McBooleanRestrictionGuiValue extends McRestrictionGuiValue<Boolean> {

	public static final McBooleanRestrictionGuiValue EMPTY = new McBooleanRestrictionGuiValue();

	private McBooleanRestrictionGuiValue() {
		super(McBooleanGuiValue.EMPTY);
	}

	public McBooleanRestrictionGuiValue(final Boolean value) {
		super(McBooleanGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McBooleanGuiValue(value), null);
	}
}
