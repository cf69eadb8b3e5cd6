/*
 * Turns a popup-valued field state into a popup picker widget model on top of the value picker
 * base. getCurrentRow looks up a valid popup data value in the shared filtering and sorting
 * instance. Otherwise it uses the ordinal rule in its comment. pickValue selects a record by index
 * in each group. When no search data handler is defined, it first runs a foreign-key search with
 * an empty restriction and selects only once group data arrives. updateColumns keeps, in each
 * group, only the column named after the popup field. Search is always allowed, and suggestions
 * are offered on demand unless the field is closed at its current row.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDefaultDataValueVisitor;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.container.popup.util.MePopupFilteringAndSorting;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McFieldStatePopupPickerAdapter extends McFieldStateValuePickerAdapter<MiPopupValue> implements MiPopupPickerWidgetModel {

	McFieldStatePopupPickerAdapter(final MiFieldState<MiPopupValue> fieldState, final MiFieldState4Gui.MiModelValueFetcher<MiPopupValue> valueFetcher) {
		super(fieldState, valueFetcher, false);
	}

	@Override
	protected boolean isSearchAllowed(final boolean isRestrictedByFieldValue) {
		// The isRestrictedByFieldValue flag is ignored, so search stays allowed even when the
		// field value restricts it.
		return true;
	}

	@Override
	public int getCurrentRow() {
		final MiOpt<McPopupDataValue> dataValue = getDataValue();
		final MePopupFilteringAndSorting sorting = MePopupFilteringAndSorting.INSTANCE;
		// A popup data value is located through the shared sorting instance. Otherwise the result
		// is the ordinal plus one, so ordinal 0 gives row 1 (row 0 is the list's empty entry, which
		// an invalid value gets).
		final MiGuiValue<MiPopupValue> modelValue = this.valueFetcher.getModelValue();
		return dataValue
			.map(popupValue -> sorting.getIndexOf(popupValue))
			.getElseSupply(() -> modelValue.isValid() ? modelValue.getValidValue().getOrdinal().intValue() + 1 : 0);
	}

	private MiOpt<McPopupDataValue> getDataValue() {
		// Returns early for an invalid value, which limits toDataValueFromValid to valid values.
		if (!this.valueFetcher.getModelValue().isValid()) {return McOpt.none();}
		final MiGuiValue<MiPopupValue> guiValue = this.valueFetcher.getModelValue();
		final McDataValue dataValue = McValueConversionUtil.toDataValueFromValid(guiValue, McOpt.none());
		// Only the popup branch of the visitor yields a value. Any other kind of data value gives
		// none, which sends getCurrentRow to the ordinal fallback.
		return dataValue.accept(new McDefaultDataValueVisitor<MiOpt<McPopupDataValue>>() {
			@Override
			public MiOpt<McPopupDataValue> visitDefault(final McDataValue value){
				return McOpt.none();
			}
			@Override
			public MiOpt<McPopupDataValue> visitPopup(final McPopupDataValue popupDataValue){
				return McOpt.opt(popupDataValue);
			}
		});
	}

	@Override
	protected MiTableWidgetColumnModel createColumnAdapter(final MiTableWidgetColumnModel column) {
		return new McPopupPickerColumnModelAdapter(column);
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		// Reads closed-ness at the field state's own current row. For example, if that row is
		// closed the result is NONE; otherwise it is ON_DEMAND.
		return this.fieldState.isClosed(this.fieldState.getCurrentRow()) ? MeSuggestionsType.NONE : MeSuggestionsType.ON_DEMAND;
	}

	@Override
	public void pickValue(final int index) {
		// With a search data handler, the index is selected at once. Without one, the selection
		// waits until the search below delivers group data.
		if (this.fieldState.isSearchDataHandlerDefined()) {
			select(index);
		} else {
			final MiGroupDataCallback<MiPopupValue> callback = new MiGroupDataCallback<MiPopupValue>() {

				@Override
				public void groupDataAvailable(final MiRestrictionGuiValue<MiPopupValue> groupDataRestriction, final McGroupDataIdentifier groupDataRestrictionId) {
					select(index);
				}

			};
			// Searches with the empty popup restriction under a freshly created group data
			// identifier, handing over the callback that performs the pick.
			this.fieldState.doForeignKeySearch(McPopupRestrictionGuiValue.EMPTY, McGroupDataIdentifier.getNewGroupDataIdentifier(), callback, false);
		}
	}

	private void select(final int index) {
		// The index is checked against each group in turn. The first group it is out of range for
		// ends the whole method, so later groups are not tried. For example, index 3 with a first
		// group of 2 records returns without picking anything.
		for (final MiValuePickerGroupModel group : getGroups()) {
			if (!checkBounds(group, index)) {return;}
			final MiTableWidgetRecord tableRecord = group.getRecord(index);
			final MiOpt<MiTableWidgetRecord> pickedRecord = McOpt.opt(tableRecord);
			// Calls the base class's record-based pickValue, not this class's int overload. Each
			// group whose bounds check passes gets its own pick.
			super.pickValue(pickedRecord);
		}
	}

	private boolean checkBounds(final MiValuePickerGroupModel group, final int index) {
		// The valid range is 0 to getRecordCount() - 1. Negative indexes and an empty group both
		// fail.
		if (index < 0 || index >= group.getRecordCount()) {return false;}
		return true;
	}

	@Override
	protected void updateColumns() {
		// Clears the list first so that repeated updates replace the columns instead of appending
		// them again.
		this.columns.clear();
		for (final MiValuePickerGroupModel groupModel : getGroups()) {
			for (final MiTableWidgetColumnModel column : groupModel.getColumns()) {
				// Only the column whose name equals the popup field name is kept, wrapped by
				// createColumnAdapter. All other columns of the group are left out.
				if (column.getColumnModelName().equalsTS(McForeignKeyDescriptor.getPopupFieldName())) {
					this.columns.add(createColumnAdapter(column));
				}
			}
		}
	}
}
