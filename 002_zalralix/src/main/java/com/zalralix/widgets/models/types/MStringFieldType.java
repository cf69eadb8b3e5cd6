/*
 * Converts the values of a text-edited field between kernel strings, GUI strings and value
 * objects. The two parse methods declare MDataValueFormatException for text they cannot turn into
 * a value.
 */
package com.zalralix.widgets.models.types;

import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.values.MStringFieldValue;

/** The type of a field edited as text. */
public interface MStringFieldType {
	MStringFieldValue createEmptyStringFieldValue();

	MFieldValue fromKernelString(String value, MText text) throws MDataValueFormatException;

	MStringFieldValue fromGUIString(String value, MPreferences preferences) throws MDataValueFormatException;

	/**
	 * Takes the same preferences as fromGUIString, so the emptiness check can read the GUI text
	 * the same way parsing does.
	 */
	boolean isEmptyGUIString(String value, MPreferences preferences);
}
