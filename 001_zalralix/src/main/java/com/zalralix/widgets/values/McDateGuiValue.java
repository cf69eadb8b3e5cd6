/*
 * Gui value of date fields, holding a Calendar read by McValueFormatterSupport.parseDate.
 */
package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McDateGuiValue extends McAbstractGuiValue<Calendar> {

	public static final McDateGuiValue EMPTY = new McDateGuiValue(null);

	public McDateGuiValue(final Calendar value) {
		super(value);
	}

	private McDateGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected Calendar read(final String text) {
		// Bad text must surface as IllegalArgumentException or ArithmeticException to become "Not
		// a date". The Calendar is stored as given and not copied here.
		return McValueFormatterSupport.parseDate(text);
	}

	@Override
	protected MiGuiValue<Calendar> create(final Calendar newValue) {
		return newValue == null ? EMPTY : new McDateGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<Calendar> createInvalid(final String text, final MiText message) {
		return new McDateGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a date";
	}
}
