/*
 * The empty member of an enumeration type keeps its type but writes empty strings to both the
 * server and the GUI. It also maps to the GUI integer 0.
 */
package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;

/** The empty value of an enumeration type. */
public final class MEmptyEnumDataValue extends MEnumDataValue {
	private MEmptyEnumDataValue(final MEnumFieldTypeTagValue type) {
		super(type);
	}

	public static MEmptyEnumDataValue create(final MEnumFieldTypeTagValue type) {
		return new MEmptyEnumDataValue(type);
	}

	@Override
	public String getAppCallString() {
		return "";
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return "";
	}

	@Override
	public int toGUIInt() {
		return 0;
	}
}
