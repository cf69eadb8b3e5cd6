package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;

/**
 * A literal of an enumeration type, by its 0-based index. The index may lie beyond the literals
 * the client knows until the type's literals are updated.
 */
public final class MProperEnumDataValue extends MEnumDataValue {
	private final int index;

	private MProperEnumDataValue(final int index, final MEnumFieldTypeTagValue type) {
		super(type);
		this.index = index;
	}

	public static MProperEnumDataValue create(final int index, final MEnumFieldTypeTagValue type) {
		return new MProperEnumDataValue(index, type);
	}

	public int getIndex() {
		return this.index;
	}

	public boolean isKnown() {
		return getType().isInitialized() && this.index < getType().getValueCount();
	}

	@Override
	public String getAppCallString() {
		return Integer.toString(this.index);
	}

	@Override
	public String getSearchResultString() {
		return getGUIString(null);
	}

	@Override
	public String getGUIString(final MPreferences preferences) {
		return isKnown() ? getType().getValue(this.index) : "#" + this.index;
	}

	@Override
	public int toGUIInt() {
		return this.index + 1;
	}
}
