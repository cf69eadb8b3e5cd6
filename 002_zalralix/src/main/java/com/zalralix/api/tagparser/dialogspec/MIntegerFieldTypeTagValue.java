/*
 * Defines the "integer" field type: an empty value holds null, and both app-call and GUI text are
 * parsed by MIntegerDataValue.parseAppCallString.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.*;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

public final class MIntegerFieldTypeTagValue extends MBasicFieldTypeTagValue {
	MIntegerFieldTypeTagValue() {
		super("integer");
	}

	@Override
	public MDataValue createEmptyDataValue() {
		return new MIntegerDataValue(null);
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) throws MDataValueFormatException {
		return MIntegerDataValue.parseAppCallString(value);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException {
		// GUI text first loses every digit grouping symbol of the preferences, e.g. with '.' as
		// the symbol "1.234" becomes "1234"; without preferences the text is parsed unchanged.
		return MIntegerDataValue.parseAppCallString(prefs == null ? value : value.replace(String.valueOf(prefs.getRealDigitGroupingSymbol()), ""));
	}
}
