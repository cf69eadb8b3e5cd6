/*
 * Gui value of amounts, held as a Long that is the typed decimal scaled up by
 * AMOUNT_FRACTION_DIGITS places.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McAmountGuiValue extends McAbstractGuiValue<Long> {

	public static final McAmountGuiValue EMPTY = new McAmountGuiValue(null);

	public McAmountGuiValue(final Long value) {
		super(value);
	}

	private McAmountGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected Long read(final String text) {
		// If parseNumber gives 12.34 and the constant were 2, movePointRight yields 1234.
		// longValueExact throws ArithmeticException for a leftover fraction or long overflow, and
		// parse turns that into "Not an amount".
		return Long.valueOf(McValueFormatterSupport.parseNumber(text).movePointRight(McValueFormatterSupport.AMOUNT_FRACTION_DIGITS).longValueExact());
	}

	@Override
	protected MiGuiValue<Long> create(final Long newValue) {
		// Null maps to the shared EMPTY, so empty amounts share one instance.
		return newValue == null ? EMPTY : new McAmountGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<Long> createInvalid(final String text, final MiText message) {
		return new McAmountGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not an amount";
	}
}
