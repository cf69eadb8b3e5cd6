/*
 * A type with no values: every value method throws MInternalError with one shared message, since
 * nothing can be created or parsed for it.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;
import com.zalralix.util.MInternalError;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.values.MStringFieldValue;

/** The simple type a type name that names no simple type stands for; it has no values. */
final class MUndefSimpleFieldTypeTagValue extends MSimpleFieldTypeTagValue {
	private static final String ILLEGAL_CALL_MESSAGE = "Illegal call to MUndefSimpleFieldTypeTagValue method";

	MUndefSimpleFieldTypeTagValue() {
		super(true);
	}

	@Override
	public MDataValue createEmptyDataValue() {
		throw new MInternalError(ILLEGAL_CALL_MESSAGE);
	}

	@Override
	public MDataValue parseAppCallString(final String kernelValue, final MText text) {
		throw new MInternalError(ILLEGAL_CALL_MESSAGE);
	}

	@Override
	public MDataValue parseGUIString(final String kernelValue, final MPreferences prefs, final boolean createIfNotFound) {
		throw new MInternalError(ILLEGAL_CALL_MESSAGE);
	}

	/**
	 * These helpers call the throwing methods above, so each of them throws MInternalError as
	 * well.
	 */
	public MStringFieldValue createEmptyStringFieldValue() {
		return createEmptyDataValue();
	}

	public MFieldValue fromKernelString(final String kernelValue, final MText text) {
		return parseAppCallString(kernelValue, text);
	}

	public MStringFieldValue fromGUIString(final String guiValue, final MPreferences preferences) {
		return parseGUIString(guiValue, preferences, false);
	}
}
