/*
 * Date field type printed as "date". Empty values are MDateDataValue built from null, and
 * MDateDataValue parses both application-call strings and GUI strings.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.*;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

public final class MDateFieldTypeTagValue extends MBasicFieldTypeTagValue {
	MDateFieldTypeTagValue() {
		super("date");
	}

	@Override
	public MDataValue createEmptyDataValue() {
		return new MDateDataValue(null);
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) throws MDataValueFormatException {
		// Unlike the amount type, the text argument is not passed on: the application-call form is
		// read from the value alone.
		return MDateDataValue.parseAppCallString(value);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException {
		// Only GUI strings take the preferences; createIfNotFound is not used.
		return MDateDataValue.parseGUIString(value, prefs);
	}
}
