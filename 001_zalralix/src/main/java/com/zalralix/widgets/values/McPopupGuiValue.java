/*
 * Gui value of enumeration fields that also carries the popup type. This lets even an empty or
 * invalid value resolve later typed text to entries of the right type. Parsing is done on an
 * existing value, so the current entry and the type are both known when text arrives.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/**
 * Gui value of enumeration fields. Typed text is matched against the title of the current entry,
 * then against the titles and literal names of the type's entries from the popup value provider;
 * other text is invalid.
 */
public class McPopupGuiValue extends McAbstractGuiValue<MiPopupValue> {

	/**
	 * Taken from the value when one is given and passed on explicitly to empty and invalid values,
	 * so the type survives every parse.
	 */
	private final MiKey popupType;

	public McPopupGuiValue(final MiPopupValue value) {
		super(value);
		this.popupType = value == null ? null : value.getPopupType();
	}

	private McPopupGuiValue(final MiKey popupType, final MiPopupValue value, final String text, final MiText message) {
		super(value, text, message);
		this.popupType = popupType;
	}

	public static MiGuiValue<MiPopupValue> createEmptyValue(final MiKey popupType) {
		return new McPopupGuiValue(popupType, null, null, null);
	}

	public MiKey getPopupType() {
		return this.popupType;
	}

	@Override
	protected MiPopupValue read(final String text) {
		// An invalid value has no current entry, so it skips straight to the provider lookup.
		final MiPopupValue current = isValid() ? getValidValue() : null;
		// Fast path: typing the current entry's title again returns that same entry, without a
		// provider lookup.
		if (current != null && current.getTitle() != null && current.getTitle().asString().equalsIgnoreCase(text)) {
			return current;
		}
		// Without a defined popup type no lookup is done, so any text other than the current title
		// is invalid.
		if (this.popupType != null && this.popupType.isDefined()) {
			for (final McPopupDataValue entry : McPopupProviderManager.getPopupTypeValues(this.popupType)) {
				// Matching ignores case, and the first entry whose title or literal name matches
				// wins.
				if (entry.getTitle().isDefined() && entry.getTitle().asString().equalsIgnoreCase(text)
						|| entry.getLiteralName().isDefined() && entry.getLiteralName().asString().equalsIgnoreCase(text)) {
					// A new McPopupValue is built from the provider entry's fields rather than
					// reusing the entry itself.
					return McPopupValue.create(entry.getPopupType(), entry.getValue(), entry.getTitle(), entry.getLiteralName(), entry.getTypeVersion());
				}
			}
		}
		// The exception text is not shown; parse replaces it with "Not an entry of the list".
		throw new IllegalArgumentException(text);
	}

	@Override
	protected MiGuiValue<MiPopupValue> create(final MiPopupValue newValue) {
		// Empty keeps this value's popup type instead of using a shared constant, so the next
		// parse can still look entries up.
		return newValue == null ? createEmptyValue(this.popupType) : new McPopupGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<MiPopupValue> createInvalid(final String text, final MiText message) {
		// Keeps the popup type on the invalid value, so a corrected entry can be parsed from it.
		return new McPopupGuiValue(this.popupType, null, text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Not an entry of the list";
	}
}
