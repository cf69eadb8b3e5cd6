package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;

/** A literal typed by the user that the enumeration type does not have yet; it reads as empty. */
public final class MNotYetCreatedEnumDataValue extends MEnumDataValue {
	private MNotYetCreatedEnumDataValue(final MEnumFieldTypeTagValue type) {
		super(type);
	}

	public static MNotYetCreatedEnumDataValue create(final MEnumFieldTypeTagValue type) {
		return new MNotYetCreatedEnumDataValue(type);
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
	public boolean isEmpty() {
		return true;
	}

	@Override
	public int toGUIInt() {
		return 0;
	}
}
