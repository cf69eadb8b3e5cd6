package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.client.local.MText;
import com.zalralix.plugin.MPluginDialog;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.types.MStringFieldType;

/**
 * Base of dialog field types. Subclasses supply the empty value, parsing and the print name, and
 * the remaining methods carry defaults.
 */
public abstract class MFieldTypeTagValue extends MTagValue implements MStringFieldType, MPluginDialog.MPluginType {

	/**
	 * Shared sentinel for an undefined type. Its value methods throw MInternalError.
	 */
	public static final MFieldTypeTagValue UNDEF = new MUndefFieldTypeTagValue();

	/**
	 * The argument only selects the super(true) constructor; its value is ignored.
	 */
	MFieldTypeTagValue(final boolean dummy) {
		super(true);
	}

	MFieldTypeTagValue() {}

	/**
	 * @return an empty data value of this type
	 *
	 * @ensure &result != null;
	 */
	public MFieldValue createEmptyFieldValue() {
		return createEmptyDataValue();
	}

	/**
	 * @return an empty data value of this type
	 *
	 * @ensure &result != null;
	 */
	public abstract MDataValue createEmptyDataValue();

	/**
	 * @param kernelValue a value in the Zalralix kernel app call format
	 * @return a data value of this type with the value described by parameter
	 * @throws MDataValueFormatException if kernelValue does not follow the format {@link MDataValue#getAppCallString}.
	 *
	 * @require kernelValue != null;
	 * @require type == UNDEF || !kernelValue.equals("");
	 * @ensure &result.getAppCallString().equals(kernelValue)
	 */
	public abstract MDataValue parseAppCallString(String kernelValue, MText text) throws MDataValueFormatException;

	/**
	 * Parses a value in the Zalralix kernel search result format
	 * @param kernelValue a value in the Zalralix kernel search result format
	 * @return a data value of this type with the value described by parameter
	 * @throws MDataValueFormatException if kernelValue does not follow the format {@link MDataValue#getSearchResultString()}.
	 *
	 * @require kernelValue != null;
	 * @require type == UNDEF || !kernelValue.equals("");
	 * @ensure &result.getAppCallString().equals(kernelValue)
	 */
	public MDataValue parseSearchResultString(final String kernelValue, final MText text) throws MDataValueFormatException {
		// By default the search-result format is parsed as the app call format. Subclasses
		// override this where the two differ.
		return parseAppCallString(kernelValue, text);
	}

	/**
	 * @param guiValue a value in the Zalralix gui format
	 * @return a data value of this type with the value described by parameter
	 * @throws MDataValueFormatException if guiValue does not follow the format {@link MDataValue#getGUIString}.
	 *
	 * @require guiValue != null;
	 * @require type == UNDEF || !guiValue.equals("");
	 * @ensure type == UNDEF || guiValue == "" || !&result.isEmptyGUIString(guiValue)
	 */
	public MDataValue parseGUIString(final String guiValue, final boolean ignoreTooLongString, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException {
		// By default ignoreTooLongString is dropped and parsing goes to the three-argument
		// overload.
		return parseGUIString(guiValue, prefs, createIfNotFound);
	}

	public abstract MDataValue parseGUIString(final String kernelValue, final MPreferences prefs, final boolean createIfNotFound) throws MDataValueFormatException;

	/**
	 * @ensure &result != null; // non null -ness
	 * @ensure !&result.equals(""); // non empty -ness
	 */
	public abstract String getPrintName();

	public boolean isUsingURLHighlight() {
		return false;
	}

	/**
	 * Default rule: null or whitespace-only text is empty. Subclasses may narrow this, as the
	 * enumeration type does.
	 */
	public boolean isEmptyGUIString(final String guiValue, final MPreferences prefs) {
		return guiValue == null || guiValue.trim().length() == 0;
	}

	public boolean isMultiline() {
		return false;
	}

	public abstract void accept(final MDSFieldTypeTagValueVisitor v);

}
