/*
 * Base of the field types that have a print name, routing their text-field conversions to the
 * data-value methods each subclass defines. Kernel strings go to parseAppCallString, GUI strings
 * go to parseGUIString with createIfNotFound always false, and empty values come from
 * createEmptyDataValue.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.values.MStringFieldValue;

/** The simple field types with a print name: the text-field conversions go through the data values. */
abstract class MBasicFieldTypeTagValue extends MSimpleFieldTypeTagValue {
	MBasicFieldTypeTagValue(final String printName) {
		super(printName);
	}

	public MStringFieldValue createEmptyStringFieldValue() {
		return createEmptyDataValue();
	}

	public MFieldValue fromKernelString(final String value, final MText text) throws MDataValueFormatException {
		// The text argument reaches the subclass parse unchanged; the boolean type ignores it.
		return parseAppCallString(value, text);
	}

	public MStringFieldValue fromGUIString(final String value, final MPreferences preferences) throws MDataValueFormatException {
		return parseGUIString(value, preferences, false);
	}
}
