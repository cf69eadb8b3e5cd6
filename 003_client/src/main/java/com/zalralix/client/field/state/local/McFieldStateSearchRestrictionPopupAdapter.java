/*
 * Adapts a popup field's search-row restriction to a popup value picker, reading rows from the
 * field state's value-picker groups. Picking one row stores that row's value wrapped as a popup
 * restriction; picking several builds an OR of EQUALS restrictions per group. The picker shows
 * only the popup-field column, and getCurrentRow finds the row whose value matches the stored
 * restriction's editor value. Display text comes from the restriction: a complex restriction shows
 * its editor value, a simple one the title of its popup value.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McFieldStateSearchRestrictionPopupAdapter extends McBaseFieldStateValuePickerAdapter<MiPopupValue> implements MiPopupPickerWidgetModel {

	McFieldStateSearchRestrictionPopupAdapter(final MiFieldState<MiPopupValue> fieldState) {
		super(fieldState, false);
	}

	@Override
	public void doAdvancedSearch(final boolean isSearchRow) {

	}

	@Override
	protected MiTableWidgetColumnModel createColumnAdapter(final MiTableWidgetColumnModel column) {
		return new McPopupPickerColumnModelAdapter(column);
	}

	@Override
	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		if (pickedRecord.isDefined()) {
			// Each group is read at the picked row index in its identifying column and written to
			// the model, so with several groups the last group's value is what remains.
			for (final MiFieldState4Gui.MiValuePickerGroup group : fieldState.getValuePickerGroups()) {
				final MiGuiValue<MiPopupValue> value = (MiGuiValue<MiPopupValue>) group.getGuiValue(group.getColumnIdentifier(), pickedRecord.get().getRowIndex());
				setModelValue(value);
			}
		}
	}

	@Override
	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
		for (final MiFieldState4Gui.MiValuePickerGroup group : fieldState.getValuePickerGroups()) {
			// Per group the restriction starts empty: the first record's EQUALS restriction
			// replaces it and each further one is joined with OR, so rows 3 and 7 give (v3 EQUALS)
			// OR (v7 EQUALS). An empty pick list stores the empty restriction.
			MiRestrictionGuiValue<?> restriction = McRestrictionValueFactory.createEmptyRestriction();
			for (final MiTableWidgetRecord record : pickedRecords) {
				final MiGuiValue<MiPopupValue> guiValue = (MiGuiValue<MiPopupValue>) group.getGuiValue(group.getColumnIdentifier(), record.getRowIndex());
				final MiRestrictionGuiValue<?> restrictionValue = McRestrictionValueFactory.createRestriction(guiValue, MeRestrictionOperator.EQUALS);
				restriction = restriction.isEmpty() ?
						restrictionValue :
						McRestrictionValueFactory.createRestriction(restriction, restrictionValue, MeRestrictionOperator.OR);
			}
			setModelValue((MiRestrictionGuiValue<MiPopupValue>) restriction);
		}
	}

	@Override
	public void pickValue(final int index) {
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		if (!fieldState.getSearchRowRestriction().isEmpty()) {
			final MiGuiValue<MiPopupValue> value = fieldState.getSearchRowRestriction();
			// A complex restriction is cast to the popup restriction type to show its editor
			// value; any other non-empty value must hold a valid popup value, whose title is
			// shown.
			if (value.isRestriction() && value.isComplex()) {
				return ((McPopupRestrictionGuiValue) (Object) value).getEditorValue().toString();
			} else {
				return value.getValidValue().getTitle().asString();
			}
		} else {
			return "";
		}
	}

	@Override
	public void setGuiValue(final String guiValue) {

	}

	@Override
	public boolean isValueEmpty() {
		return fieldState.getSearchRowRestriction().isEmpty();
	}

	@Override
	public boolean isValueValid() {
		return true;
	}

	@Override
	public boolean isClosed() {
		return !fieldState.isFilterable();
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	protected MiRestrictionGuiValue<MiPopupValue> getModelValue() {
		return fieldState.getSearchRowRestriction();
	}

	@Override
	protected void setModelValue(final MiGuiValue<MiPopupValue> value) {
		// Complex restrictions are stored unchanged; plain values are wrapped in a popup
		// restriction around their valid value, so the field state receives a restriction in both
		// branches.
		if (value.isRestriction() && value.isComplex()) {
			fieldState.setSearchRowRestriction((MiRestrictionGuiValue) (McPopupRestrictionGuiValue) (Object) value);
		} else {
			fieldState.setSearchRowRestriction((MiRestrictionGuiValue) new McPopupRestrictionGuiValue(value.getValidValue()));
		}
	}

	@Override
	public int getCurrentRow() {
		// Row 0 is the answer when the restriction is empty or no record matches.
		int row = 0;
		final MiRestrictionGuiValue<MiPopupValue> searchRowRestriction = fieldState.getSearchRowRestriction();
		if (!searchRowRestriction.isEmpty()) {
			final Object editorValue = searchRowRestriction.getEditorValue();
			for (final MiFieldState4Gui.MiValuePickerGroup group : fieldState.getValuePickerGroups()) {
				for (final MiTableWidgetRecord record : group.getRecords()) {
					final int i = record.getRowIndex();
					final MiGuiValue<?> guiValue = group.getGuiValue(group.getColumnIdentifier(), i);
					final Object guiValidValue = guiValue.getValidValue();
					// The break leaves only the inner loop, so a match in a later group replaces
					// one found in an earlier group.
					if (editorValue.equals(guiValidValue)) {
						// first match in a group wins
						row = i;
						break;
					}
				}
			}
		}

		return row;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McWidgetStyle.McBuilder.of(McWidgetStyle.emptyWidgetStyle()).setHasBorder(true).build();
	}

	@Override
	public void popupClosed() {

	}

	@Override
	public void popupOpened() {

	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.ON_DEMAND;
	}

	@Override
	protected boolean isSearchAllowed(final boolean isRestrictedByFieldValue) {
		return true;
	}

	@Override
	protected void updateColumns() {
		// Rebuilt from all groups, keeping only columns whose model name equals the popup field
		// name, each wrapped by createColumnAdapter.
		columns.clear();
		for (final MiValuePickerGroupModel groupModel : getGroups()) {
			for (final MiTableWidgetColumnModel column : groupModel.getColumns()) {
				if (column.getColumnModelName().equalsTS(McForeignKeyDescriptor.getPopupFieldName())) {
					columns.add(createColumnAdapter(column));
				}
			}
		}
	}
}
