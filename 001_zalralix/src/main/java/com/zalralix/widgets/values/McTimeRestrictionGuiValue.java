/*
 * Search restriction on a time-of-day field; its operands are McTimeGuiValue instances, with
 * McTimeGuiValue.EMPTY as the prototype.
 */
package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.api.query.MeRestrictionOperator;

public class McTimeRestrictionGuiValue extends McRestrictionGuiValue<Calendar> {

	public static final McTimeRestrictionGuiValue EMPTY = new McTimeRestrictionGuiValue();

	/**
	 * Backs EMPTY and holds only the prototype.
	 */
	private McTimeRestrictionGuiValue() {
		super(McTimeGuiValue.EMPTY);
	}

	public McTimeRestrictionGuiValue(final Calendar value) {
		super(McTimeGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McTimeGuiValue(value), null);
	}
}
