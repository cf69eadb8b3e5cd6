/*
 * Wraps a McTimeDuration for editing in a widget. Typed text is read through
 * McValueFormatterSupport.parseDuration, and the base class McAbstractGuiValue calls the read,
 * create and createInvalid hooks to produce a valid, empty or invalid value.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.formatters.McValueFormatterSupport;


import com.zalralix.util.MiText;

/** Gui value of McTimeDuration fields. */
public class McTimeDurationGuiValue extends McAbstractGuiValue<McTimeDuration> {

	/**
	 * Shared empty instance, built from a null duration; create hands it back for a null duration
	 * instead of making a new object.
	 */
	public static final McTimeDurationGuiValue EMPTY = new McTimeDurationGuiValue(null);

	public McTimeDurationGuiValue(final McTimeDuration value) {
		super(value);
	}

	/**
	 * Invalid form with no value, only the typed text and its message; it is reached only through
	 * createInvalid.
	 */
	private McTimeDurationGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected McTimeDuration read(final String text) {
		return McValueFormatterSupport.parseDuration(text);
	}

	@Override
	protected MiGuiValue<McTimeDuration> create(final McTimeDuration newValue) {
		return newValue == null ? EMPTY : new McTimeDurationGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<McTimeDuration> createInvalid(final String text, final MiText message) {
		return new McTimeDurationGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a duration";
	}
}
