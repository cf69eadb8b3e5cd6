/*
 * Adapts a field state to a value-picker widget model. Reads of the model value, closed and
 * mandatory status and widget style go to the value fetcher, while written values and picked rows
 * go to the field state. The popupOpened and popupClosed calls keep a popup flag that blocks focus
 * acquisition while the popup is open; closing the popup also closes the foreign key search. Text
 * is stripped of line separator characters both when it is shown and when it is typed.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.MiGuiValue;

class McFieldStateValuePickerAdapter<T extends Comparable<T>> extends McBaseFieldStateValuePickerAdapter<T> {

	// Matches any single character of the platform line separator
	private static final String LineDelimiterRegex = "[" + System.getProperty("line.separator") + "]";
	protected final MiFieldState4Gui.MiModelValueFetcher<T> valueFetcher;
	private boolean isPopupOpen;

	McFieldStateValuePickerAdapter(final MiFieldState<T> fieldState, final MiFieldState4Gui.MiModelValueFetcher<T> valueFetcher, final boolean isAdvancedSearchEnabled) {
		super(fieldState, isAdvancedSearchEnabled);
		this.valueFetcher = valueFetcher;
	}

	@Override
	protected boolean isSearchAllowed(final boolean isRestrictedByFieldValue) {
		// No search is allowed when the field offers no suggestions.
		if (this.fieldState.getSuggestions() == MeSuggestionsType.NONE) {
			return false;
		}
		// A search restricted by the field value runs only when the restriction is new; otherwise
		// it would repeat the previous restriction.
		if (isRestrictedByFieldValue && !isNewRestriction()) {
			return false;
		}
		return true;
	}

	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		// An empty option does nothing; otherwise every picker group moves to the record's row
		// index and accepts it, one group after another.
		if (pickedRecord.isDefined()) {
			for (final MiFieldState4Gui.MiValuePickerGroup group : this.fieldState.getValuePickerGroups()) {
				group.setCurrentRow(pickedRecord.get().getRowIndex());
				group.acceptCurrentRow();
			}
		}
	}

	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
	}

	@Override
	public void acquireFocus(final MeDirection direction) {
		// Base focus handling runs only while no popup is open.
		if (!this.isPopupOpen) {
			super.acquireFocus(direction);
		}
	}

	@Override
	protected MiGuiValue<T> getModelValue() {
		return this.valueFetcher.getModelValue();
	}

	public void pickValue(final int index) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isClosed() {
		return this.valueFetcher.isClosed();
	}

	public boolean isMandatory() {
		return this.valueFetcher.isMandatory();
	}

	@Override
	protected void setModelValue(final MiGuiValue<T> value) {
		this.fieldState.setNewValueFromGui(value, true);
	}

	public MiFieldState4Gui getFieldState() {
		return this.fieldState;
	}

	public int getCurrentRow() {
		return 0;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.valueFetcher.getWidgetStyle();
	}

	public void popupOpened() {
		this.isPopupOpen = true;
	}

	public void popupClosed() {
		// The foreign key search is closed before the flag is cleared.
		this.fieldState.closeForeignKeySearch();
		this.isPopupOpen = false;
	}

	public void endEditing() {
		this.fieldState.endEditing();
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final String dirty = super.getGuiValue(useFormatting, isEditMode);
		// The regex is a character class, so each separator character is removed on its own: with
		// "\r\n" as the separator, "a\r\nb" becomes "ab".
		return dirty.replaceAll(LineDelimiterRegex, "");
	}

	@Override
	public void setGuiValue(final String guiValue) {
		final String woNewLines = guiValue.replaceAll(LineDelimiterRegex, "");
		super.setGuiValue(woNewLines);
		// A shorter string means separators were stripped, so a change is signalled explicitly:
		// typing "12\n" stores "12" and then calls valueChanged(true).
		if (guiValue.length() > woNewLines.length()) {
			valueChanged(true);
		}
	}

}
