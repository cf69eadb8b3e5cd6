/*
 * Defines the "string" field type, which may span several lines: text from either side becomes the
 * data value as it is, without parsing, so no format error can arise.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.*;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;

public final class MStringFieldTypeTagValue extends MBasicFieldTypeTagValue {
	MStringFieldTypeTagValue() {
		super("string");
	}

	@Override
	public MDataValue createEmptyDataValue() {
		// The empty value is the empty string, not null as in the integer, real and time types.
		return new MStringDataValue("");
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) {
		return new MStringDataValue(value);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences prefs, final boolean createIfNotFound) {
		return new MStringDataValue(value);
	}

	@Override
	public boolean isMultiline() {
		return true;
	}
}
