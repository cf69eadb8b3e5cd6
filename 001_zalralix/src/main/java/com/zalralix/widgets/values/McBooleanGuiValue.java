/*
 * Gui value of yes/no fields, read from text by McValueFormatterSupport.parseBoolean and boxed.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McBooleanGuiValue extends McAbstractGuiValue<Boolean> {

	public static final McBooleanGuiValue EMPTY = new McBooleanGuiValue(null);

	public McBooleanGuiValue(final Boolean value) {
		super(value);
	}

	private McBooleanGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected Boolean read(final String text) {
		// Text that parseBoolean rejects must raise IllegalArgumentException or
		// ArithmeticException to become "Not a yes/no value"; any other exception escapes parse.
		return Boolean.valueOf(McValueFormatterSupport.parseBoolean(text));
	}

	@Override
	protected MiGuiValue<Boolean> create(final Boolean newValue) {
		return newValue == null ? EMPTY : new McBooleanGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<Boolean> createInvalid(final String text, final MiText message) {
		return new McBooleanGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a yes/no value";
	}

	/**
	 * Always builds a new valid value and never EMPTY, since a primitive boolean cannot be absent.
	 */
	public static MiGuiValue<Boolean> valueFromBoolean(final boolean value) {
		return new McBooleanGuiValue(Boolean.valueOf(value));
	}
}
