/*
 * Restriction over decimals. EMPTY has no operand, the value constructor builds "equals value",
 * and typed operands are read through McDecimalGuiValue.EMPTY.
 */
package com.zalralix.widgets.values;

import java.math.BigDecimal;

import com.zalralix.api.query.MeRestrictionOperator;

public class McDecimalRestrictionGuiValue extends McRestrictionGuiValue<BigDecimal> {

	public static final McDecimalRestrictionGuiValue EMPTY = new McDecimalRestrictionGuiValue();

	private McDecimalRestrictionGuiValue() {
		super(McDecimalGuiValue.EMPTY);
	}

	public McDecimalRestrictionGuiValue(final BigDecimal value) {
		super(McDecimalGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McDecimalGuiValue(value), null);
	}
}
