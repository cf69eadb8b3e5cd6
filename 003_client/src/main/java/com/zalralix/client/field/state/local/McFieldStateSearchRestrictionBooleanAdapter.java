/*
 * Adapts a Boolean field's search-row restriction to a dropdown checkbox. The dropdown lists an
 * empty line, then the true and false option texts, and picking a row turns into a Boolean
 * restriction or an empty one on the field state. A single local group model turns the items array
 * into picker records, so group data requests are answered at once by firing GROUPS_DATA_AVAILABLE
 * instead of loading anything. The picked row is kept in selectionIndex and carried across item
 * changes by matching text, while the checked state is always read back from the field state's
 * search-row restriction.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McIcon;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerColumnModelAdapter;
import com.zalralix.widgets.models.combo.McComboPickerRecord;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.values.McBooleanRestrictionGuiValue;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class McFieldStateSearchRestrictionBooleanAdapter extends McFieldStateSearchRestrictionTextAdapter<Boolean> implements MiCheckBoxWidgetModel, MiGroupDataCallback<Boolean> {

	/**
	 * One column with an undefined title, shared by this adapter and its group model.
	 */
	private final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
	private final MiList<MiValuePickerGroupModel> groups = McTypeSafe.createArrayList();
	private final MiValuePickerGroupModel groupModel;

	/**
	 * Picker texts in row order; index 0 is the empty line whenever hasEmptyLineInDropdownMode is
	 * true, which it always is here.
	 */
	protected String[] items = new String[0];
	/**
	 * Row of items last picked or remapped by setItems, and reported by getCurrentRow.
	 */
	private int selectionIndex = 0;
	/**
	 * Starts as an empty restriction and is replaced only through groupDataAvailable.
	 */
	private MiRestrictionGuiValue<Boolean> currentGroupDataRestriction;
	/**
	 * Set by applyRestriction to the current GUI text or to none.
	 */
	private MiOpt<String> restriction;

	/**
	 * Group model that exposes the outer items array as table records.
	 */
	public final class McComboPickerGroupModel implements MiValuePickerGroupModel {
		final MiList<MiTableWidgetRecord> allRecords = McTypeSafe.createArrayList();

		@Override
		public Iterable<MiTableWidgetColumnModel> getColumns() {
			return columns;
		}

		@Override
		public MiTableWidgetRecord[] createData() {
			// Rebuilds from scratch so repeated calls never duplicate records. Null items are
			// skipped, but each record keeps its index in items, so a row index still points into
			// items: for items {"", null, "x"} the records carry indexes 0 and 2 at positions 0
			// and 1.
			allRecords.clear();
			for (int index = 0; index < items.length; index++) {
				if (items[index] != null) {
					allRecords.add(new McComboPickerRecord(McText.text(items[index]), index));
				}
			}
			final MiTableWidgetRecord[] array = new MiTableWidgetRecord[allRecords.size()];
			allRecords.toArray(array);
			return array;
		}

		@Override
		public MiIcon getImage() {
			return new McIcon();
		}

		@Override
		public MiText getTitle() {
			return McText.undefined();
		}

		@Override
		public MiTableWidgetRecord getRecord(final int index) {
			// The index here is the position in allRecords, which differs from a record's row
			// index once null items were skipped.
			return allRecords.get(index);
		}

		@Override
		public int getRecordCount() {
			return allRecords.size();
		}

		@Override
		public MiCollection<MiTableWidgetRecord> getRecords() {
			return allRecords;
		}
	}

	McFieldStateSearchRestrictionBooleanAdapter(final MiFieldState<Boolean> fieldState) {
		super(fieldState);
		currentGroupDataRestriction = McRestrictionValueFactory.createEmptyRestriction();
		restriction = McOpt.none();
		columns.add(new McComboPickerColumnModelAdapter(McText.undefined()));
		groupModel = new McComboPickerGroupModel();
		groups.add(groupModel);

		// Builds {"", true text, false text}, so row 0 clears the restriction in pickValue and
		// rows 1 and 2 map to true and false.
		final List<String> its = new ArrayList<String>();
		if (hasEmptyLineInDropdownMode()) {
			its.add("");
		}
		its.add(McUITexts.searchRowComboTrueOption().asString());
		its.add(McUITexts.searchRowComboFalseOption().asString());

		setItems(its.toArray(new String[its.size()]));
	}

	@Override
	public void setItems(final String[] items) {
		// On the first call from the constructor items is still empty, so selectionIndex stays 0.
		// Later calls look up the selected text in the new array: with old {"", "Yes", "No"} at
		// row 2 and new {"No", "Yes"} the row becomes 0, and text no longer present resets it to
		// 0.
		if (this.items.length > selectionIndex) {
			final int index = Arrays.asList(items).indexOf(this.items[selectionIndex]);
			if (index < 0) {
				selectionIndex = 0;
			} else {
				selectionIndex = index;
			}
		}
		// The array is copied so later changes to the caller's array don't reach the picker; the
		// records are then rebuilt from the copy.
		this.items = Arrays.copyOf(items, items.length);
		groupModel.createData();
	}

	@Override
	public boolean isWaiting() {
		return fieldState.isWaiting();
	}

	@Override
	public MiOpt<Boolean> isChecked() {
		// Only a valid restriction yields a value; an empty or invalid one gives none.
		final MiRestrictionGuiValue<Boolean> searchRowRestriction = fieldState.getSearchRowRestriction();
		Boolean value = null;
		if (searchRowRestriction.isValid()) {
			value = searchRowRestriction.getValidValue();
		}
		return McOpt.opt(value);
	}

	@Override
	public void setChecked(final boolean checked) {
		// Writes only when the value differs; when nothing is checked, getElse gives null, the
		// comparison fails and the new restriction is written.
		if (!Boolean.valueOf(checked).equals(isChecked().getElse(null))) {
			fieldState.setSearchRowRestriction((MiRestrictionGuiValue) new McBooleanRestrictionGuiValue(checked));
		}
	}

	@Override
	public MeGuiWidgetType getWidgetType() {
		return MeGuiWidgetType.DROPDOWN_CHECKBOX;
	}

	@Override
	public boolean hasEmptyLineInDropdownMode() {
		return true;
	}

	@Override
	public MiText getTooltip() {
		return fieldState.getTooltip();
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final MiRestrictionGuiValue<Boolean> stateRestriction = fieldState.getSearchRowRestriction();
		// A non-empty restriction is shown as the matching option text, so the result equals one
		// of the items and can be matched again by setItems.
		if (!stateRestriction.isEmpty()) {
			if (stateRestriction.getValidValue()) {
				return McUITexts.searchRowComboTrueOption().asString();
			} else {
				return McUITexts.searchRowComboFalseOption().asString();
			}
		} else {
			return "";
		}
	}

	@Override
	public boolean isTraverseAllowed() {
		return false;
	}

	@Override
	public boolean isAdvancedSearchEnabled() {
		return false;
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.ON_DEMAND;
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return columns;
	}

	@Override
	public Iterable<? extends MiValuePickerGroupModel> getGroups() {
		return groups;
	}

	@Override
	public int getVisibleSize() {
		return fieldState.getVisibleSizeForValuePicker();
	}

	@Override
	public int getCurrentRow() {
		return selectionIndex;
	}

	@Override
	public boolean requestGroupData(final boolean isRestrictedByFieldValue) {
		// Data comes from the local items, so availability is signalled at once and the request
		// always reports success.
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		return true;
	}

	@Override
	public void applyRestriction(final boolean useCurrent) {
		restriction = useCurrent ? McOpt.opt(getGuiValue()) : McOpt.<String>none();
	}

	@Override
	public MiRestrictionGuiValue<?> getGroupDataRestriction() {
		return currentGroupDataRestriction;
	}

	@Override
	public MiRestrictionGuiValue<?> getRestriction(final boolean useCurrent) {
		// With useCurrent, falls back to an empty restriction when the field state has none;
		// without it the result is always empty.
		return useCurrent ?
				(MiRestrictionGuiValue) fieldState.getRestriction().getElse(McRestrictionValueFactory.createEmptyRestriction()) :
				McRestrictionValueFactory.createEmptyRestriction();
	}

	@Override
	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		if (pickedRecord.isDefined()) {
			selectionIndex = pickedRecord.get().getRowIndex();

			// Row 0 is the empty line and clears the restriction; any other row becomes checked
			// exactly when its text equals the true option, so row 2 holding the false text gives
			// setChecked(false).
			if (selectionIndex > 0) {
				setChecked(items[selectionIndex].equals(McUITexts.searchRowComboTrueOption().asString()));
			} else {
				setModelValue((MiRestrictionGuiValue) McBooleanRestrictionGuiValue.EMPTY);
			}
		}
	}

	@Override
	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
	}

	@Override
	public void pickValue(final int index) {
	}

	@Override
	public void popupOpened() {
	}

	@Override
	public void popupClosed() {
	}

	@Override
	public MeValuePickerConfirmationState getConfirmationState() {
		return MeValuePickerConfirmationState.CONFIRMED;
	}

	@Override
	public void doAdvancedSearch(final boolean isSearchRow) {
	}

	@Override
	public void groupDataAvailable(final MiRestrictionGuiValue<Boolean> groupDataRestriction, final McGroupDataIdentifier groupDataRestrictionId) {
		// Stores the delivered restriction for getGroupDataRestriction before notifying listeners,
		// so they already see the new value.
		currentGroupDataRestriction = groupDataRestriction;
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
	}

}
