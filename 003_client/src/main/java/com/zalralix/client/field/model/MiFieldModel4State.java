/*
 * Declares the view of a field that field state and widget code use, covering its fixed settings,
 * its edited value and its foreign keys. The settings include title, type, flags for mandatory,
 * hidden, password, multiline and filterable input, suggestions and subtype, and whether it is
 * closed in init and exist mode. The edited value is a GUI value that is set, read, reset and
 * checked for dirtiness. Setting it notifies the callbacks registered through
 * registerFieldStateCallBack and removed with removeCallback. Foreign key methods report the
 * enabled keys, the key used for search and the switch field names. A metadata context can be
 * qualified for the field.
 */
package com.zalralix.client.field.model;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeFieldSubType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifyingContextProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiFieldModel4State extends MiMetadataQualifyingContextProvider {

	/**
	 * The qualifier is applied to the context that the field's owner provides.
	 */
	MiMetadataContext getMetadataContext(MiMetadataQualifier transitiveQualifier);
	
	McDataValue getOldDataValue(MiModelIndex currentRowIndex);

	MiOpt<McDataValue> getOldDataValueCurrentRow();

	MiKey getName();

	MiText getTitle();

	MiDataType getType();

	boolean isAutoSubmit();

	boolean isMandatory();

	boolean isHidden();

	boolean isSearchEnabled(MiOpt<MiModelIndex> modelIndex, MePaneState paneMode);

	/**
	 * Init and exist mode are kept as two separate flags; a caller or pane chooses which one
	 * applies.
	 */
	boolean isClosedInInitMode();

	boolean isClosedInExistMode();

	boolean isFilterable();

	boolean isPassword();

	boolean isMultiline();

	boolean hasKeyContent();

	MiOpt<Integer> getMaxLength();

	/**
	 * Stores the value, even an invalid one, and passes fieldState on to the newValueChanged of every
	 * registered callback.
	 */
	void setNewValue(MiOpt<MiGuiValue<?>> newValue, MiCallback fieldState);

	MiOpt<MiGuiValue<?>> getNewValue();

	/**
	 * Dirty means that a new value is present, whether or not it is valid.
	 */
	boolean isDirty();

	void resetNewValue();

	/**
	 * The answer depends on whether the row is a search row and on which model row is given.
	 */
	MiList<MiKey> getEnabledForeignKeyNames(boolean isSearchRow, MiOpt<MiModelIndex> modelRowIndex);

	boolean hasForeignKeys();

	void registerFieldStateCallBack(MiCallback callBack);

	void removeCallback(MiCallback callback);

	MeSuggestionsType getSuggestions();

	MeFieldSubType getSubtype();

	/**
	 * Empty when none of the field's foreign keys is enabled for the given row.
	 */
	MiOpt<MiKey> getSearchForeignKeyName(boolean isSearchRow, MiOpt<MiModelIndex> modelRowIndex);

	MiSet<MiKey> getForeignKeySwitchFieldNames();

	MiOpt<McPopupDataValue> isPopupRestrictionValid(McPopupDataValue popupValue);

	/**
	 * A listener that is told when the field's new value changes and that can supply a restriction
	 * for the field.
	 */
	public static interface MiCallback {
		/**
		 * The argument is the callback that triggered the change, passed through from setNewValue.
		 */
		void newValueChanged(MiCallback fieldStateUpdater);

		MiOpt<MiRestrictionGuiValue<?>> getRestriction();
	}
}
