package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

/** Restriction on Long fields. */
public class McAmountRestrictionGuiValue extends McRestrictionGuiValue<Long> {

	public static final McAmountRestrictionGuiValue EMPTY = new McAmountRestrictionGuiValue();

	private McAmountRestrictionGuiValue() {
		super(McAmountGuiValue.EMPTY);
	}

	/** The restriction "equals value". */
	public McAmountRestrictionGuiValue(final Long value) {
		super(McAmountGuiValue.EMPTY, MeRestrictionOperator.EQUALS, new McAmountGuiValue(value), null);
	}
}
