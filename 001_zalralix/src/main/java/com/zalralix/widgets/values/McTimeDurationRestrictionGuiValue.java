/*
 * Search restriction on a duration field; its operands are McTimeDurationGuiValue instances, with
 * McTimeDurationGuiValue.EMPTY as the prototype.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McTimeDurationRestrictionGuiValue extends McRestrictionGuiValue<McTimeDuration> {

	public static final McTimeDurationRestrictionGuiValue EMPTY = new McTimeDurationRestrictionGuiValue();

	private McTimeDurationRestrictionGuiValue() {
		super(McTimeDurationGuiValue.EMPTY);
	}

	/**
	 * EQUALS restriction whose first operand wraps the given duration.
	 */
	public McTimeDurationRestrictionGuiValue(final McTimeDuration value) {
		super(McTimeDurationGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McTimeDurationGuiValue(value), null);
	}
}
