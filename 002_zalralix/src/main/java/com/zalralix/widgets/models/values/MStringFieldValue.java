package com.zalralix.widgets.models.values;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.widgets.models.MFieldValue;

/** A field value that a text field shows as a string. */
public interface MStringFieldValue extends MFieldValue {
	String getGUIString(MPreferences preferences);
}
