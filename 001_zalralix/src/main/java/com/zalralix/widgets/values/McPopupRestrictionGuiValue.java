/*
 * Restriction over enumeration values. The prototype is an empty popup value of the given value's
 * type, so operands typed later are matched against that type's entries. EMPTY has no type.
 */
package com.zalralix.widgets.values;


import com.zalralix.api.query.MeRestrictionOperator;

public class McPopupRestrictionGuiValue extends McRestrictionGuiValue<MiPopupValue> {

	public static final McPopupRestrictionGuiValue EMPTY = new McPopupRestrictionGuiValue();

	private McPopupRestrictionGuiValue() {
		super(McPopupGuiValue.createEmptyValue(null));
	}

	public McPopupRestrictionGuiValue(final MiPopupValue value) {
		super(McPopupGuiValue.createEmptyValue(value == null ? null : value.getPopupType()), MeRestrictionOperator.EQUALS, new McPopupGuiValue(value), null);
	}
}
