/*
 * Gui value of decimal fields, keeping the BigDecimal from McValueFormatterSupport.parseNumber
 * unchanged.
 */
package com.zalralix.widgets.values;

import java.math.BigDecimal;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McDecimalGuiValue extends McAbstractGuiValue<BigDecimal> {

	public static final McDecimalGuiValue EMPTY = new McDecimalGuiValue(null);

	public McDecimalGuiValue(final BigDecimal value) {
		super(value);
	}

	private McDecimalGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected BigDecimal read(final String text) {
		// The scale is kept as parsed, and BigDecimal.equals compares scale. So the equals
		// inherited from McAbstractGuiValue treats 1.0 and 1.00 as different values.
		return McValueFormatterSupport.parseNumber(text);
	}

	@Override
	protected MiGuiValue<BigDecimal> create(final BigDecimal newValue) {
		return newValue == null ? EMPTY : new McDecimalGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<BigDecimal> createInvalid(final String text, final MiText message) {
		return new McDecimalGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a number";
	}
}
