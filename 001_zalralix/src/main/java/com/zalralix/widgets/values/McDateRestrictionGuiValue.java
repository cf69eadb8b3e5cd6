/*
 * Restriction over dates. EMPTY has no operand, the value constructor builds "equals value", and
 * typed operands are read through McDateGuiValue.EMPTY.
 */
package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.api.query.MeRestrictionOperator;

public class McDateRestrictionGuiValue extends McRestrictionGuiValue<Calendar> {

	public static final McDateRestrictionGuiValue EMPTY = new McDateRestrictionGuiValue();

	private McDateRestrictionGuiValue() {
		super(McDateGuiValue.EMPTY);
	}

	public McDateRestrictionGuiValue(final Calendar value) {
		super(McDateGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McDateGuiValue(value), null);
	}
}
