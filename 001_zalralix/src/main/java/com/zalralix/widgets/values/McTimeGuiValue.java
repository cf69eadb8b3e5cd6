/*
 * Gui value for a time of day held in a Calendar. Typed text is read through
 * McValueFormatterSupport.parseTime, and the base class uses the read, create and createInvalid
 * hooks to give a valid, empty or invalid value.
 */
package com.zalralix.widgets.values;

import java.util.Calendar;

import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.util.MiText;

public class McTimeGuiValue extends McAbstractGuiValue<Calendar> {

	public static final McTimeGuiValue EMPTY = new McTimeGuiValue(null);

	public McTimeGuiValue(final Calendar value) {
		super(value);
	}

	private McTimeGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected Calendar read(final String text) {
		return McValueFormatterSupport.parseTime(text);
	}

	@Override
	protected MiGuiValue<Calendar> create(final Calendar newValue) {
		// A null Calendar maps to the shared EMPTY rather than to a fresh instance.
		return newValue == null ? EMPTY : new McTimeGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<Calendar> createInvalid(final String text, final MiText message) {
		return new McTimeGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a time";
	}
}
