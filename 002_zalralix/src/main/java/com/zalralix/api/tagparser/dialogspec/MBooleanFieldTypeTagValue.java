/*
 * Boolean field type printed as "boolean". Empty values are MBooleanDataValue built from null, and
 * application-call and GUI strings both go through the same MBooleanDataValue.parse.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.*;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

public final class MBooleanFieldTypeTagValue extends MBasicFieldTypeTagValue {
	MBooleanFieldTypeTagValue() {
		super("boolean");
	}

	@Override
	public MDataValue createEmptyDataValue() {
		return new MBooleanDataValue(null);
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) throws MDataValueFormatException {
		return MBooleanDataValue.parse(value);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException {
		// The preferences and createIfNotFound are not used, so a GUI string is read exactly like
		// an application-call string.
		return MBooleanDataValue.parse(value);
	}
}
