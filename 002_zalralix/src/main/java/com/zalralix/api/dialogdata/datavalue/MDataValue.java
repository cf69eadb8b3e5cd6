package com.zalralix.api.dialogdata.datavalue;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.widgets.models.values.MStringFieldValue;

/**
 * A value of a dialog field. The app call string is the form the server reads and writes (empty
 * string for an empty value); the GUI string the form the user sees.
 */
public abstract class MDataValue implements MStringFieldValue {
	public abstract String getAppCallString();

	public String getSearchResultString() {
		return getAppCallString();
	}

	@Override
	public boolean isEmpty() {
		return getAppCallString().isEmpty();
	}

	@Override
	public boolean equals(final Object o) {
		return o != null && o.getClass() == getClass() && ((MDataValue) o).getAppCallString().equals(getAppCallString());
	}

	@Override
	public int hashCode() {
		return getAppCallString().hashCode();
	}

	@Override
	public String toString() {
		return getAppCallString();
	}
}
