package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.api.query.MeRestrictionOperator;

/** Restriction on Calendar fields. */
public class McDateRestrictionGuiValue extends McRestrictionGuiValue<Calendar> {

	public static final McDateRestrictionGuiValue EMPTY = new McDateRestrictionGuiValue();

	private McDateRestrictionGuiValue() {
		super(McDateGuiValue.EMPTY);
	}

	/** The restriction "equals value". */
	public McDateRestrictionGuiValue(final Calendar value) {
		super(McDateGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McDateGuiValue(value), null);
	}
}
