package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.api.query.MeRestrictionOperator;

/** Restriction on Calendar fields. */
public class McTimeRestrictionGuiValue extends McRestrictionGuiValue<Calendar> {

	public static final McTimeRestrictionGuiValue EMPTY = new McTimeRestrictionGuiValue();

	private McTimeRestrictionGuiValue() {
		super(McTimeGuiValue.EMPTY);
	}

	/** The restriction "equals value". */
	public McTimeRestrictionGuiValue(final Calendar value) {
		super(McTimeGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McTimeGuiValue(value), null);
	}
}
