/*
 * Gui value of whole-number fields, read as a decimal and then narrowed exactly to int.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McIntegerGuiValue extends McAbstractGuiValue<Integer> {

	public static final McIntegerGuiValue EMPTY = new McIntegerGuiValue(null);

	public McIntegerGuiValue(final Integer value) {
		super(value);
	}

	private McIntegerGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected Integer read(final String text) {
		// intValueExact rejects a real fraction or anything outside int range with
		// ArithmeticException. For example, 2.5 or 3000000000 both become "Not a whole number",
		// while 2.0 is accepted as 2.
		return Integer.valueOf(McValueFormatterSupport.parseNumber(text).intValueExact());
	}

	@Override
	protected MiGuiValue<Integer> create(final Integer newValue) {
		return newValue == null ? EMPTY : new McIntegerGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<Integer> createInvalid(final String text, final MiText message) {
		return new McIntegerGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a whole number";
	}
}
