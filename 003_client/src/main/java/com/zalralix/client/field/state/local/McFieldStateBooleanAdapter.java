/*
 * Adapts a boolean field to a checkbox widget model that can also serve as a combo picker. The
 * display strings are held in items, one McComboPickerGroupModel turns them into picker records
 * over a single untitled column, and selectionIndex tracks the chosen entry. Picking an entry or
 * ticking the box goes through setChecked. When the widget's row is the field's current row,
 * setChecked writes the value straight into the field state; otherwise it asks the field state to
 * switch rows first. It then fires a value change. Dropdown checkboxes show the true or false
 * option text; other widget types show the formatted value of a linked sibling field.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.resources.McIcon;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerColumnModelAdapter;
import com.zalralix.widgets.models.combo.McComboPickerRecord;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class McFieldStateBooleanAdapter extends McFieldStateTextAdapter<Boolean> implements MiCheckBoxWidgetModel {

	/**
	 * Holds the single picker column, shared by the group model and getColumns.
	 */
	protected final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList(1);
	private final MiList<MiValuePickerGroupModel> groups = McTypeSafe.createArrayList();
	private final MiValuePickerGroupModel groupModel;
	/**
	 * Index into items of the chosen entry; it starts at the first entry.
	 */
	private int selectionIndex = 0;

	/**
	 * Starts empty, so the first setItems call skips remapping the selection.
	 */
	protected String[] items = new String[] {};

	public final class McComboPickerGroupModel implements MiValuePickerGroupModel {
		final MiList<MiTableWidgetRecord> allRecords;

		McComboPickerGroupModel() {
			allRecords = McTypeSafe.createArrayList();
		}

		@Override
		public Iterable<MiTableWidgetColumnModel> getColumns() {
			return columns;
		}

		@Override
		public MiTableWidgetRecord[] createData() {
			// Clear the list of records and rebuild it from the current items.
			allRecords.clear();
			// Null entries are skipped, but each record keeps its array index. For items {"a",
			// null, "b"}, the records have row indexes 0 and 2 but sit at list positions 0 and 1.
			for(int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					allRecords.add(new McComboPickerRecord(McText.text(items[i]), i));
				}
			}
			final MiTableWidgetRecord[] array = new MiTableWidgetRecord[allRecords.size()];
			allRecords.toArray(array);
			return array;
		}

		public MiIcon getImage() {
			return new McIcon();
		}

		public MiText getTitle() {
			return McText.undefined();
		}

		@Override
		public MiTableWidgetRecord getRecord(final int index) {
			// index is a position in allRecords, which differs from a record's row index once a
			// null item has been skipped.
			return allRecords.get(index);
		}

		@Override
		public int getRecordCount() {
			return allRecords.size();
		}

		public MiCollection<MiTableWidgetRecord> getRecords() {
			return allRecords;
		}

	}

	McFieldStateBooleanAdapter(final MiFieldState4Gui<Boolean> fieldState, final MiFieldState4Gui.MiModelValueFetcher<Boolean> valueFetcher) {
		super(fieldState, valueFetcher);
		// Create columns
		columns.add(new McComboPickerColumnModelAdapter(McText.undefined()));
		groupModel = new McComboPickerGroupModel();
		groups.add(groupModel);

		final List<String> its = new ArrayList<String>();
		// This class returns false here, so the items are just the true option followed by the
		// false option.
		if(hasEmptyLineInDropdownMode()) {
			its.add("");
		}
		its.add(McUITexts.searchRowComboTrueOption().asString());
		its.add(McUITexts.searchRowComboFalseOption().asString());
		// setItems also rebuilds the group's records, so groupModel must be assigned before this
		// call.
		setItems(its.toArray(new String[its.size()]));
	}

	public void setItems(final String[] items) {
		// The selection is carried over by finding the previously selected text in the new array;
		// if it is missing, the selection resets to 0. For example, old {"T","F"} with selection 1
		// and new {"","T","F"} gives selection 2.
		if(this.items.length > selectionIndex) {
			final int index = Arrays.asList(items).indexOf(this.items[selectionIndex]);
			if(index < 0) {
				selectionIndex = 0;
			} else {
				selectionIndex = index;
			}
		}

		// The array is copied so that a caller's later changes do not reach the items, and the
		// records are rebuilt at once.
		this.items = Arrays.copyOf(items, items.length);
		groupModel.createData();
	}

	public String[] getItems() {
		return Arrays.copyOf(items, items.length);
	}



	public MiOpt<Boolean> isChecked() {
		final MiGuiValue<Boolean> value = getModelValue();
		// An empty GUI value gives none, so a field with no value counts as neither checked nor
		// unchecked.
		if(value.isEmpty()) {
			return McOpt.none();
		}
		return McOpt.opt(value.getValidValue());
	}

	public void setChecked(final boolean value) {
		// Nothing happens when the widget has no row, or when the value equals the current state
		// with empty counted as false. So setting false on an empty field fires no change.
		if(getRow().isDefined() && value != isChecked().getElse(false)) {
			final MiOpt<Integer> currentRow = getFieldState().getCurrentRow();
			// If the field state has no current row, the request is dropped and no event fires.
			if(currentRow.isDefined()) {
				if(currentRow.get().equals(getRow().get())) {
					updateBooleanInCurrenRow(value);
				} else {
					updateBooleanInOtherRow(value);
				}
				fireSimpleChanged(VALUE_CHANGED);
			}
		}
	}

	private void updateBooleanInCurrenRow(final boolean value) {
		getFieldState().setNewValueFromGui(McBooleanGuiValue.valueFromBoolean(value), false);
	}

	private void updateBooleanInOtherRow(final boolean value) {
		// This is the widget's own row, passed as the row the field state should switch to before
		// storing the value.
		final int currentRow = getRow().get();
		getFieldState().attemptToChangeCurrentRowAndSetNewValueFromGui(McBooleanGuiValue.valueFromBoolean(value), currentRow);
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final MeGuiWidgetType widgetType = getWidgetType();
		if(MeGuiWidgetType.DROPDOWN_CHECKBOX.equals(widgetType)) {
			final MiGuiValue<Boolean> currentValue = getModelValue();
			// A missing or invalid value shows as an empty string.
			if(currentValue.isValid() && currentValue.getValidValue() != null) {
				if(currentValue.getValidValue()) {
					return McUITexts.searchRowComboTrueOption().asString();
				} else {
					return McUITexts.searchRowComboFalseOption().asString();
				}
			} else {
				return "";
			}
		} else { // must be a boolean field, the fieldState has a parameter that points to the "sibling" field
			final MiFieldState4Gui<Boolean> booleanState = getFieldState();
			// The text comes from the secondary field registered as BOOLEAN_FIELD. Its current
			// value is formatted by a formatter chosen from that value and that field's maximum
			// length.
			final MiOpt<MiFieldState4Gui<?>> labelState = booleanState.getParameterFieldState(MeSecondaryFieldType.BOOLEAN_FIELD);
			if(labelState.isDefined()) {
				final MiGuiValue<?> currentValue = labelState.get().getCurrentValue();
				if(currentValue != null) {
					final MiValueFormatter<MiGuiValue, ?> formatter = (MiValueFormatter<MiGuiValue, ?>)McValueFormatterFactory.getFormatter(currentValue, labelState.get().getMaxLength());
					return formatter.valueToString(currentValue);
				}
			}
			// With no linked field, or no current value in it, the text is empty.
			return "";
		}
	}

	public String copyValue() {
		// An empty value is copied as "false".
		return String.valueOf(isChecked().getElse(false));
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getFieldState().getTitle().asString());
		sb.append(" = ");
		sb.append(getModelValue().getValidValue());
		return sb.toString();
	}

	public MeGuiWidgetType getWidgetType() {
		return getFieldState().getWidgetLayout().getWidgetType();
	}

	public boolean hasEmptyLineInDropdownMode() {
		return false;
	}

	public boolean isTraverseAllowed() {
		return true;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	// MiValuePickerWidget
	// ------------------------------------------------------------------------------------------------------------------------------------

	public boolean isAdvancedSearchEnabled() {
		return false;
	}

	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.ON_DEMAND;
	}

	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return columns;
	}

	@Override
	public Iterable<? extends MiValuePickerGroupModel> getGroups() {
		return groups;
	}

	public int getVisibleSize() {
		return McStyleManager.getInstance().getPopupPickerVisibleSize();
	}

	public int getCurrentRow() {
		return selectionIndex;
	}

	public boolean requestGroupData(final boolean isRestrictedByFieldValue) {
		// Records are built eagerly by setItems, so this only announces that group data is
		// available and reports success.
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		return true;
	}

	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		// pickedRecord must hold a record. Its row index is a position in items, not in the record
		// list.
		this.pickValue(pickedRecord.get().getRowIndex());
	}

	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
		// not on combo pickers
	}

	public void pickValue(final int index) {
		// Indexes outside items are ignored. Any entry other than the true option, the empty line
		// included, sets the box to false. selectionIndex moves even when setChecked changed
		// nothing.
		if(index >= 0 && index < items.length) {
			setChecked(items[index].equals(McUITexts.searchRowComboTrueOption().asString()));
			selectionIndex = index;
		}
	}

	public MeValuePickerConfirmationState getConfirmationState() {
		return MeValuePickerConfirmationState.CONFIRMED;
	}

	public void doAdvancedSearch(final boolean isSearchRow) {

	}

	public void popupOpened() {
	}

	public void popupClosed() {
	}

	public void applyRestriction(final boolean useCurrent) {
	}

}
