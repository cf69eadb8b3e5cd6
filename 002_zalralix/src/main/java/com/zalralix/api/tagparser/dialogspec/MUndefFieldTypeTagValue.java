/*
 * Placeholder field type for an undefined type: creating, parsing and printing values all throw
 * MInternalError. The adapters fromKernelString, fromGUIString and createEmptyStringFieldValue
 * delegate to those methods and therefore throw too, while isEmptyGUIString and accept return
 * normally.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;
import com.zalralix.util.MInternalError;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.values.MStringFieldValue;

public final class MUndefFieldTypeTagValue extends MFieldTypeTagValue {
	private static final String ILLEGAL_CALL_MESSAGE = "Illegal call to MUndefFieldTypeTagValue method";

	MUndefFieldTypeTagValue() {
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

	@Override
	public String getPrintName() {
		throw new MInternalError(ILLEGAL_CALL_MESSAGE);
	}

	/**
	 * Throws like createEmptyDataValue, as do the two adapters below it.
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

	/**
	 * Returns false for every input, including null, unlike the superclass check for null or blank
	 * text.
	 */
	@Override
	public boolean isEmptyGUIString(final String str, final MPreferences preferences) {
		return false;
	}

	@Override
	public void accept(final MDSFieldTypeTagValueVisitor v) {
		v.visit(this);
	}
}
