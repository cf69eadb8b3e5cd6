/*
 * Gui value of text fields. Unlike the other kinds it never becomes invalid, because parse is
 * overridden to keep any text as it is.
 */
package com.zalralix.widgets.values;


import com.zalralix.util.MiText;

public class McStringGuiValue extends McAbstractGuiValue<String> {

	public static final McStringGuiValue EMPTY = new McStringGuiValue(null);

	public McStringGuiValue(final String value) {
		super(value);
	}

	private McStringGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected String read(final String text) {
		// This class's own parse bypasses read, so it is not used by that path.
		return text;
	}

	@Override
	protected MiGuiValue<String> create(final String newValue) {
		return newValue == null ? EMPTY : new McStringGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<String> createInvalid(final String text, final MiText message) {
		return new McStringGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not a text";
	}

	public static MiGuiValue<String> createValidGuiValue(final String value) {
		// No trimming is done: " a " stays " a ". Only null or "" give EMPTY, so text of spaces
		// alone is a non-empty value.
		return value == null || value.isEmpty() ? EMPTY : new McStringGuiValue(value);
	}

	/** Text is kept as typed; only an empty text is the empty value. */
	@Override
	public MiGuiValue<String> parse(final String text) {
		return createValidGuiValue(text);
	}
}
