/*
 * Builds read-only field models that mirror another field under a different qualified name. The
 * single enum instance hands out wrappers that serve as both the pane model and the state model.
 * Descriptive properties such as title, type, length and restriction are read from the wrapped
 * field or its state. Editing queries report closed, not mandatory, not dirty or not searchable,
 * and the mutators do nothing. Row-indexed value lookups ignore the requested row and use the
 * wrapped field's current-row old value, falling back to the type's null value.
 */
package com.zalralix.client.field.model.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeFieldSubType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 *
 * This class is used for creating read-only fields based on the content in external
 * fields.
 *
 * NB!!! Do not use in situations where the fields change content based on the model.
 * If this is done the presence of updated fields needs to be checked on a per row
 * basis - code for this is not write but can be added.
 *
 */
@SuppressWarnings("javadoc")
public enum McReadOnlyFieldFactory {
	/**
	 * The enum singleton holds no state, so all callers share one factory.
	 */
	INSTANCE;

	/**
	 * Each call returns a new wrapper. The given key becomes the wrapper's name, so the same field
	 * can appear under several names.
	 */
	public MiFieldModel4Pane createExternallyReferencedField(final MiKey qualifiedName, final MiFieldModel4Pane field) {
		return new McExternallyReferencedField(qualifiedName, field);
	}

	private static final class McExternallyReferencedField implements MiFieldModel4Pane, MiFieldModel4State {

		private final MiFieldModel4Pane basedOnField;
		private final MiFieldModel4State basedOnFieldForState;
		private final MiKey externalName;

		private McExternallyReferencedField(final MiKey qualifiedName, final MiFieldModel4Pane field) {
			this.basedOnField = field;
			// The state view is fetched and unwrapped once here and reused for every later
			// delegation, instead of being looked up on each call.
			this.basedOnFieldForState = field.getFieldModel4State().unwrap();
			this.externalName = qualifiedName;
		}

		@Override
		public boolean isClosed() {
			return true;
		}

		@Override
		public void resetNewValue() {}

		@Override
		public MiWrap<MiFieldModel4State> getFieldModel4State() {
			// Returns the wrapper itself as its state model. Callers asking for state therefore
			// get the read-only answers below, not the wrapped field's own state.
			return McWrap.wrap(this);
		}

		@Override
		public MiList<MiKey> getEnabledForeignKeyNames(final boolean exists, final MiOpt<MiModelIndex> modelRowIndexPtr) {
			return McTypeSafe.emptyList();
		}

		@Override
		public MiKey getName() {
			return this.externalName;
		}

		@Override
		public MiOpt<MiGuiValue<?>> getNewValue() {
			return this.basedOnFieldForState.getNewValue();
		}

		@Override
		public MiText getTitle() {
			return this.basedOnFieldForState.getTitle();
		}

		@Override
		public MiDataType getType() {
			return this.basedOnFieldForState.getType();
		}

		@Override
		public MiOpt<McDataValue> getNewDataValue() {
			return this.basedOnField.getNewDataValue();
		}

		@Override
		public MiOpt<McDataValue> getOldDataValueCurrentRow() {
			return this.basedOnField.getOldDataValueCurrentRow();
		}

		/**
		 * The row argument is ignored and every row gets the current-row value. This is why the
		 * class comment warns against fields whose content varies per row.
		 */
		@Override
		public McDataValue getOldDataValue(final MiModelIndex row) {
			return this.getOldDataValueCurrentRowOrDefaultValue();
		}

		@Override
		public McDataValue getUpdatedDataValue(final MiModelIndex row) {
			return this.getOldDataValueCurrentRowOrDefaultValue();
		}

		@Override
		public MiOpt<McDataValue> getUpdatedValidDataValue(final MiModelIndex row) {
			// Wraps the fallback-backed value from getUpdatedDataValue, so no separate validity
			// check is made.
			return McOpt.opt(this.getUpdatedDataValue(row));
		}

		@Override
		public McDataValue getPerceivedValue(final MiModelIndex modelIndex) {
			return this.getUpdatedDataValue(modelIndex);
		}

		@Override
		public boolean hasForeignKeys() {
			return this.basedOnFieldForState.hasForeignKeys();
		}

		@Override
		public boolean isClosedInInitMode() {
			return true;
		}

		@Override
		public boolean isClosedInExistMode() {
			return true;
		}

		@Override
		public boolean hasKeyContent() {
			return this.basedOnFieldForState.hasKeyContent();
		}

		@Override
		public boolean isMandatory() {
			return false;
		}

		@Override
		public boolean isMultiline() {
			return this.basedOnFieldForState.isMultiline();
		}

		@Override
		public boolean isSearchEnabled(final MiOpt<MiModelIndex> modelIndexPtr, final MePaneState paneMode) {
			return false;
		}

		@Override
		public MiSet<MiKey> getForeignKeySwitchFieldNames() {
			return McTypeSafe.emptySet();
		}

		@Override
		public boolean isPassword() {
			return this.basedOnFieldForState.isPassword();
		}

		/**
		 * Registration and removal are no-ops. Since setNewValue also does nothing, listeners on
		 * this wrapper would have nothing to be told.
		 */
		@Override
		public void registerFieldStateCallBack(final MiFieldModel4State.MiCallback callBack) {}

		@Override
		public void removeCallback(final MiFieldModel4State.MiCallback callback) {}

		/**
		 * Writes are ignored, which keeps the field read-only whatever the GUI submits.
		 */
		@Override
		public void setNewValue(final MiOpt<MiGuiValue<?>> newValue, final MiFieldModel4State.MiCallback fieldState) {}

		@Override
		public boolean isAutoSubmit() {
			return false;
		}

		@Override
		public boolean isDirty() {return false;}

		@Override
		public MiOpt<Integer> getMaxLength() {
			return this.basedOnFieldForState.getMaxLength();
		}

		@Override
		public MiOpt<MiRestrictionGuiValue<?>> getRestriction() {
			// Restriction and hidden state come from the pane model itself, while most other
			// descriptive properties come from its state model.
			return this.basedOnField.getRestriction();
		}

		@Override
		public MiMetadataContext getMetadataContext(final MiMetadataQualifier qualifier) {
			return this.basedOnFieldForState.getMetadataContext(qualifier);
		}

		@Override
		public boolean isHidden() {
			return this.basedOnField.isHidden();
		}

		@Override
		public boolean isFilterable() {
			return false;
		}

		@Override
		public MeSuggestionsType getSuggestions() {
			return this.basedOnFieldForState.getSuggestions();
		}

		@Override
		public MeFieldSubType getSubtype() {
			return this.basedOnFieldForState.getSubtype();
		}

		@Override
		public void clearData() {}

		@Override
		public MiOpt<MiKey> getSearchForeignKeyName(final boolean exists, final MiOpt<MiModelIndex> modelIndex) {
			return McOpt.none();
		}

		@Override
		public MiOpt<McPopupDataValue> isPopupRestrictionValid(final McPopupDataValue popupValue) {
			return McOpt.none();
		}

		/**
		 * For example, if the wrapped field has no current-row value, the result is the null value
		 * of the field's type rather than an empty optional. Callers of the row methods therefore
		 * always receive a value object.
		 */
		private McDataValue getOldDataValueCurrentRowOrDefaultValue() {
			final MiOpt<McDataValue> valuePtr = this.basedOnField.getOldDataValueCurrentRow();
			return valuePtr.isDefined() ? valuePtr.get() : this.basedOnField.getType().getNullValue();
		}

	}
}
