/*
 * Builds one field from its parsed description and fixes the name, type, flags, suggestions,
 * subtype and foreign key names at construction. Beside these it keeps the user's edited GUI value
 * and a lazily filled per-row cache of stored values. A stored value is read first from the pane's
 * buffer table, then from the cache; a cache miss is filled by asking the pane. A valid edited
 * value is turned into a data value, and the updated-value methods choose between the new and the
 * old value, depending on whether the pane resolves the field as closed. Setting a new value
 * notifies the registered state callbacks, which also supply the field's restriction.
 */
package com.zalralix.client.field.model.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeFieldSubType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McCollections;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import jaxb.mdsl.structure.XField;
import jaxb.mdsl.structure.XeFieldType;
import jaxb.mdsl.structure.XeSuggestionsType;

final class McFieldModel implements MiFieldModel4State, MiFieldModel4Pane {

	private final MiKey name;
	private final MiDataType type;
	private final MiText title;
	private final boolean autoSubmit;
	private final boolean password;
	private final boolean hidden;
	private final boolean richText;
	private final boolean keyContent;
	private final boolean mandatory;
	private final boolean closedInInitMode;
	private final boolean closedInExistMode;
	private final boolean isFiterable;
	private final MeSuggestionsType suggestions;
	private final MiFieldModel4Pane.MiCallback pane;
	private final McFieldModelStateCallbackList fieldStateCallbackList = new McFieldModelStateCallbackList();
	private MiOpt<MiGuiValue<?>> newGuiValue;
	private final MiList<MiKey> foreignKeyNames = McTypeSafe.createArrayList();
	private final MiOpt<Integer> maxLength;
	private final MeFieldSubType subtype;

	/**
	 * One slot per row counted from the pane's row offset. A null slot means the row was never
	 * fetched, while a stored empty option means it was fetched and has no value. The array length
	 * comes from pane.getRowCount() at the moment it is built.
	 */
	private MiOpt<McDataValue>[] cache = null;

	McFieldModel(MiFieldModel4Pane.MiCallback pane, XField xField) {
		name = McKey.key(xField.getName());
		title = McText.text(xField.getTitle());
		autoSubmit = xField.isAutoSubmit();
		mandatory = xField.isMandatory();
		password = xField.isSecret();
		hidden = xField.isHidden();
		richText = xField.isMultiLine();
		// An absent maximum length becomes an empty option, which both the type and the later
		// conversion of new values receive.
		maxLength = xField.getMaxLength() == null ? McOpt.<Integer> none() : McOpt.opt(xField.getMaxLength());
		type = McMdslUtils.getFieldType(xField, maxLength);
		this.pane = pane;
		// The closed flags are the inverse of the create and update permissions, so a field that
		// cannot be created is closed in init mode.
		closedInInitMode = !xField.isCreate();
		closedInExistMode = !xField.isUpdate();
		newGuiValue = McOpt.none();
		// The foreign key names must exist before keyContent is computed, because
		// isLinkForeignKeyField walks this list.
		buildForeignKeyNameList(xField);
		keyContent = xField.isKey() || isLinkForeignKeyField();
		isFiterable = !xField.isUnfilterable();
		suggestions = resolveSuggestionsType(xField);
		subtype = resolveSubType(xField);
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isPassword() {
		return password;
	}

	@Override
	public boolean isMultiline() {
		return richText;
	}

	@Override
	public boolean hasKeyContent() {
		return keyContent;
	}

	@Override
	public MiText getTitle() {
		// A field with no title gets a generated title built from its name.
		return title.isDefined() ? title : McClientText.untitledField(getName());
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MiDataType getType() {
		return type;
	}

	@Override
	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	@Override
	public boolean isSearchEnabled(MiOpt<MiModelIndex> modelIndex, MePaneState paneMode) {
		// The option holds at most one key, so this loop runs once or not at all. Without an
		// enabled key, search is off. The row is always treated as a non-search row.
		for (MiKey foreignKeyName : getSearchForeignKeyName(false, modelIndex)) {
			return pane.isSearchEnabled(foreignKeyName, paneMode);
		}
		return false;
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName(boolean isSearchRow, MiOpt<MiModelIndex> modelRowIndex) {
		MiList<MiKey> enabledForeignKeyNames = getEnabledForeignKeyNames(isSearchRow, modelRowIndex);
		// The enabled list holds at most one key, so this returns that key or an empty option.
		return McCollections.lastOf(enabledForeignKeyNames);
	}
	
	@Override
	public MiSet<MiKey> getForeignKeySwitchFieldNames() {
		// A set keeps each switch field only once, even when several foreign keys point to the
		// same field.
		MiSet<MiKey> result = McTypeSafe.createHashSet();
		for (MiKey fkName : foreignKeyNames) {
			for (MiKey fieldName : pane.getForeignKeySwitchFieldName(fkName)) {
				result.add(fieldName);
			}
		}
		return result;
	}

	@Override
	public boolean isFilterable() {
		return isFiterable;
	}

	@Override
	public MeSuggestionsType getSuggestions() {
		return this.suggestions;
	}

	@Override
	public MeFieldSubType getSubtype() {
		return subtype;
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return maxLength;
	}

	@Override
	public boolean isClosedInInitMode() {
		return closedInInitMode;
	}

	@Override
	public boolean isClosedInExistMode() {
		return closedInExistMode;
	}

	/**
	 * True as soon as the pane reports any of this field's foreign keys as a link for this field
	 * name.
	 */
	public boolean isLinkForeignKeyField() {
		for (MiKey foreignKeyName : foreignKeyNames) {
			if (pane.isLinkForeignKeyField(foreignKeyName, name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public McDataValue getOldDataValue(MiModelIndex row) {
		MiOpt<McDataValue> value = fetchOrInitializeValue(row);
		if(value.isDefined()){
			return value.get();
		}else{
			// Callers always get a value: a row without data yields the type's null value.
			return type.getNullValue();
		}
	}

	private MiOpt<McDataValue> fetchOrInitializeValue(MiModelIndex row) {
		MiOpt<McDataValue> bufferTableValue = pane.getValueInBufferTable(getName(), row);
		// A buffer table value wins over the cache and is never written into it.
		return bufferTableValue.isDefined() ? bufferTableValue : getValueFromCache(row);
	}

	private MiOpt<McDataValue> getValueFromCache(MiModelIndex row) {
		// Converts the absolute row to a cache slot; with offset 20, row 23 maps to slot 3.
		int index = row.asInt() - pane.getRowOffset();
		// An out-of-range slot rebuilds the array and drops every cached row. With a row count of
		// 10, slot 12 still falls outside the new array, so the check below returns empty.
		ensureCacheInitialized(index);

		// Even after reallocation, a slot below the offset or at or beyond the row count has no value.
		if (index < 0 || cache.length <= index) {
			return McOpt.none();
		}

		MiOpt<McDataValue> cachedValue = cache[index];
		// Only null means the slot is unfetched; a cached empty option is returned as it is,
		// without asking the pane again.
		if (cachedValue != null) {
			return cachedValue;
		}

		MiOpt<McDataValue> value = pane.getValue(getName(), row);
		cache[index] = value;
		return value;
	}

	private void ensureCacheInitialized(int lookupIndex) {
		// Any negative or too-large slot counts as a reason to rebuild, not only a missing array.
		boolean reInitialize = cache == null || lookupIndex < 0 || lookupIndex >= cache.length;
		if (reInitialize) {
			cache = new MiOpt[pane.getRowCount()];
		}
	}

	@Override
	public void clearData() {
		// The next read rebuilds the array with the pane's current row count and fetches each row
		// again.
		cache = null;
	}

	@Override
	public MiOpt<McDataValue> getOldDataValueCurrentRow() {
		MiOpt<MiModelIndex> currentRowPtr = pane.getCurrentRowIndex();
		if(currentRowPtr.isDefined()){
			MiModelIndex currentRow = currentRowPtr.get();
			McDataValue value =getOldDataValue(currentRow);
			return McOpt.opt(value);
		}else{
			return McOpt.none();
		}
	}

	@Override
	public MiWrap<MiFieldModel4State> getFieldModel4State() {
		// Each call wraps this same object in a new wrapper.
		return new McWrap<MiFieldModel4State>(this);
	}

	@Override
	public void setNewValue(MiOpt<MiGuiValue<?>> newValue, MiFieldModel4State.MiCallback fieldState) {
		// The value is stored before the callbacks run, so they already see it through
		// getNewValue.
		newGuiValue = newValue;
		fieldStateCallbackList.newValueChanged(fieldState);
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction() {
		return fieldStateCallbackList.getRestriction();
	}

	@Override
	public MiOpt<MiGuiValue<?>> getNewValue() {
		return newGuiValue;
	}

	@Override
	public boolean isDirty() {
		return newGuiValue.isDefined();
	}

	@Override
	public MiOpt<McDataValue> getNewDataValue() {
		// An invalid or absent edited value gives an empty result, even though the field still
		// counts as dirty.
		if (newGuiValue.isDefined() && newGuiValue.get().isValid()) {
			McDataValue dataValue = McValueConversionUtil.toDataValueFromValid(newGuiValue.get(), maxLength);
			if(dataValue.getType().isType(MiDataType.MeType.POPUP)){
				McPopupDataValue popupDataValue = (McPopupDataValue)dataValue;
				// Reading the old popup value depends on the pane having a current row. Any
				// predefined values from that row are carried over onto the new popup value.
				McPopupDataValue oldPopupDataValue = (McPopupDataValue)getOldDataValue(pane.getCurrentRowIndex().get());
				if(oldPopupDataValue.getPredefinedValues().isDefined()){
					McDataValue newValue = McPopupDataValue.create(popupDataValue, oldPopupDataValue.getPredefinedValues());
					return McOpt.opt(newValue);
				}
			}
			return McOpt.opt(dataValue);
		}

		return McOpt.none();
	}

	@Override
	public McDataValue getUpdatedDataValue(MiModelIndex row) {
		MiOpt<McDataValue> optNewValue = getNewDataValue();
		// In a closed field the edited value is ignored and the stored row value is returned.
		if (optNewValue.isDefined() && !pane.resolveIsFieldClosed(closedInInitMode, closedInExistMode)) {
			return optNewValue.get();
		}
		return getOldDataValue(row);
	}
	
	@Override
	public MiOpt<McDataValue> getUpdatedValidDataValue(MiModelIndex row) {
		// Unlike getUpdatedDataValue, a dirty field whose value is invalid, or that is closed,
		// yields empty here rather than the stored value.
		if (isDirty()) {
			MiOpt<McDataValue> optNewValue = getNewDataValue();
			if (optNewValue.isDefined() && !pane.resolveIsFieldClosed(closedInInitMode, closedInExistMode)) {
				return optNewValue;
			}else{
				return McOpt.none();
			}
		}
		return McOpt.opt(getOldDataValue(row));
	}

	@Override
	public McDataValue getPerceivedValue(MiModelIndex modelIndex) {
		// Unlike the updated getters, this shows the valid edited value even when the field is
		// closed.
		MiOpt<McDataValue> optNewValue = getNewDataValue();
		if (optNewValue.isDefined()) {
			return optNewValue.get();
		}
		return getOldDataValue(modelIndex);
	}

	@Override
	public void resetNewValue() {
		newGuiValue = McOpt.none();
	}

	@Override
	public MiList<MiKey> getEnabledForeignKeyNames(boolean isSearchRow, MiOpt<MiModelIndex> modelRowIndex) {
		MiList<MiKey> enabledList = McTypeSafe.createArrayList(foreignKeyNames.size());
		// Only the first enabled foreign key is taken.
		for (MiKey fkName : foreignKeyNames) {
			if (pane.isForeignKeyEnabled(fkName, isSearchRow, modelRowIndex)) {
				enabledList.add(fkName);
				break;
			}
		}

		return enabledList;
	}

	@Override
	public boolean hasForeignKeys() {
		if (foreignKeyNames.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void registerFieldStateCallBack(MiFieldModel4State.MiCallback callBack) {
		fieldStateCallbackList.addFieldStateCallback(callBack);
	}

	@Override
	public void removeCallback(MiFieldModel4State.MiCallback callback) {
		fieldStateCallbackList.removeFieldStateCallback(callback);
	}

	private void buildForeignKeyNameList(XField xField) {
		// An enum field gets a single generated popup foreign key built from its subtype and name;
		// other fields take the references from their description.
		if (XeFieldType.ENUM.equals(xField.getType())) {
			MiKey popupFkName = McForeignKeyDescriptor.createGeneratedPopupForeignKeyName(McKey.key(xField.getSubType()), McKey.key(xField.getName()));
			foreignKeyNames.add(popupFkName);
		} else {
			foreignKeyNames.addAll(McMdslUtils.getReferences(xField));
		}
	}

	@Override
	public boolean isClosed() {
		return pane.resolveIsFieldClosed(isClosedInInitMode(), isClosedInExistMode());
	}

	private static MeSuggestionsType resolveSuggestionsType(XField xField) {

		final XeSuggestionsType fieldSuggestions = xField.getSuggestions();
		switch (fieldSuggestions) {
		// STANDARD and AUTOMATIC both map to automatic suggestions; any constant not listed falls
		// through to the error below.
		case STANDARD:
		case AUTOMATIC:
			return MeSuggestionsType.AUTOMATIC;
		case ON_DEMAND:
			return MeSuggestionsType.ON_DEMAND;
		case NONE:
			return MeSuggestionsType.NONE;
		}
		throw McError.create("The value: \"" + xField.getSuggestions() + "\" is an invalid suggestions type.");
	}

	private static MeFieldSubType resolveSubType(XField xField) {
		MiKey subType = McKey.key(xField.getSubType());
		// Only the time duration token is recognized; every other subtype, including an empty one,
		// becomes UNDEFINED.
		if (subType.equalsTS(MeFieldSubType.TIME_DURATION.getMdslToken())) {
			return MeFieldSubType.TIME_DURATION;
		}
		return MeFieldSubType.UNDEFINED;
	}

	@Override
	public String toString() {
		// Each entry ends with four spaces and a newline.
		final String TAB = "    \n";

		StringBuilder retValue = new StringBuilder();

		retValue.append("McFieldModel( \n")
		.append("name = ").append(name).append(TAB).append("title = ").append(title).append(TAB)
		.append("type = ").append(type).append(TAB)
		.append("mandatory = ").append(mandatory).append(TAB)
		.append("newValue = ").append(newGuiValue).append(TAB)
		.append("closedInExistMode = ").append(closedInExistMode).append(TAB)
		.append("closedInInitMode = ").append(closedInInitMode).append(TAB)
		.append("oldValue=[");

		appendOldValues(retValue, TAB);

		appendForeignKey(retValue);

		return retValue.toString();
	}

	private void appendOldValues(StringBuilder retValue, final String TAB) {
		final int offset = pane.getRowOffset();
		// Walks the absolute rows from offset up to offset plus row count, exclusive.
		int row = offset;
		try{
			while(row < offset + pane.getRowCount()){
				McDataValue value = getOldDataValue(McModelIndex.create(row));
				// A separator goes before every value except the first.
				if(row > offset){
					retValue.append(", ");
				}
				retValue.append(value.toString());
				row++;
			}
		}catch(Throwable e){
			// Reading stops at the first row that cannot be read.
		} finally {
			// The list is closed even when reading stopped early.
			retValue.append("]").append(TAB);
		}
	}

	private void appendForeignKey(StringBuilder retValue) {
		retValue.append("foreignKeys=[");
		// The counter only decides whether a separator is needed.
		int row = 0;
		for (MiKey key : foreignKeyNames) {
			if(row > 0){
				retValue.append(", ");
			}
			row++;
			retValue.append(key.toString());
		}
		retValue.append(']');
		// Closes the parenthesis opened by toString.
		retValue.append(')');
	}

	@Override
	public MiMetadataContext getMetadataContext(MiMetadataQualifier transitiveQualifier) {
		MiMetadataContext metadataContext = pane.getMetadataContext();
		// Layers this field's qualifier over the pane's metadata context.
		return McMetadataContext.createQualifyingContext(metadataContext, transitiveQualifier);
	}

	@Override
	public MiOpt<McPopupDataValue> isPopupRestrictionValid(McPopupDataValue popupValue) {
		 // Uses the search foreign key for the current row and depends on such a key being
		 // enabled.
		 return pane.isPopupRestrictionValid(getSearchForeignKeyName(false, pane.getCurrentRowIndex()).get(), popupValue);
	}

}
