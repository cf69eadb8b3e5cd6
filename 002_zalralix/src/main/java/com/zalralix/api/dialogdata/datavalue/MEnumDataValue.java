/*
 * Base class of the empty and proper enumeration values, holding the type whose literals they
 * index, plus the factories that build either kind. Server strings are read as literal indexes,
 * while search-result and GUI text is matched against literal texts. An empty text maps to the
 * type's empty instance.
 */
package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;
import com.zalralix.client.local.MText;
import com.zalralix.widgets.models.values.MEnumerationFieldValue;

/**
 * A value of an enumeration type. In the app call format it is the literal's index (0-based),
 * or empty; in search results and the GUI it is the literal's text.
 */
public abstract class MEnumDataValue extends MDataValue implements MEnumerationFieldValue {
	private final MEnumFieldTypeTagValue type;

	MEnumDataValue(final MEnumFieldTypeTagValue type) {
		this.type = type;
	}

	public MEnumFieldTypeTagValue getType() {
		return this.type;
	}

	/** The default of an enumeration field is its first literal, or empty if it has none. */
	public static MDataValue createDefault(final MEnumFieldTypeTagValue type) {
		// A type that is uninitialized or has no literals yields the empty instance instead of
		// index 0.
		return type.isInitialized() && type.getValueCount() > 0 ? MProperEnumDataValue.create(0, type) : type.getEmptyInstance();
	}

	public static MEnumDataValue parseAppCallString(final String value, final MEnumFieldTypeTagValue type, final MText text) throws MDataValueFormatException {
		final String s = value.trim();
		if (s.isEmpty()) {
			return type.getEmptyInstance();
		}
		final int index;
		try {
			index = Integer.parseInt(s);
		} catch (final NumberFormatException e) {
			throw new MDataValueFormatException("Illegal value '" + value + "' for enumeration type " + type.getName());
		}
		// Only negative numbers are rejected here. For example, " 2" trims to "2" and becomes the
		// literal at index 2.
		if (index < 0) {
			throw new MDataValueFormatException("Illegal value '" + value + "' for enumeration type " + type.getName());
		}
		return MProperEnumDataValue.create(index, type);
	}

	public static MDataValue parseSearchResultString(final String value, final MEnumFieldTypeTagValue type, final MText text) throws MDataValueFormatException {
		// Search results always accept an unknown text and yield the type's not-yet-created
		// instance rather than throwing.
		return byLiteral(value, type, true);
	}

	public static MEnumDataValue parseGUIString(final String value, final MEnumFieldTypeTagValue type, final MPreferences preferences, final boolean createIfNotFound)
			throws MDataValueFormatException {
		return byLiteral(value, type, createIfNotFound);
	}

	private static MEnumDataValue byLiteral(final String value, final MEnumFieldTypeTagValue type, final boolean createIfNotFound) throws MDataValueFormatException {
		if (type.isEmptyGUIString(value, null) || value.isEmpty()) {
			return type.getEmptyInstance();
		}
		final int index = type.getIndex(value);
		if (index >= 0) {
			return MProperEnumDataValue.create(index, type);
		}
		// When createIfNotFound is false, an unknown text throws. When it is true, the type's
		// not-yet-created instance stands in for it.
		if (createIfNotFound) {
			return type.getNotYetCreatedInstance();
		}
		throw new MDataValueFormatException("'" + value + "' is not a literal of enumeration type " + type.getName());
	}
}
