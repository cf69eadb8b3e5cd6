/*
 * Defines the "real" field type: an empty value holds null, app-call text is parsed with the given
 * text resources, and GUI text is parsed with the user's preferences, both by MRealDataValue.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.*;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

public final class MRealFieldTypeTagValue extends MBasicFieldTypeTagValue {
	MRealFieldTypeTagValue() {
		super("real");
	}

	@Override
	public MDataValue createEmptyDataValue() {
		return new MRealDataValue(null);
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) throws MDataValueFormatException {
		return MRealDataValue.parseAppCallString(value, text);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException {
		// createIfNotFound is not passed on; the third argument is always null here.
		return MRealDataValue.parseGUIString(value, prefs, null);
	}
}
