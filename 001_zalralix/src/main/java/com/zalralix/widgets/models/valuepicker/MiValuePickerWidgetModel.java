package com.zalralix.widgets.models.valuepicker;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiPickerModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * A text field whose drop-down lists values to pick from, in groups. The widget asks for the rows
 * with {@link #requestGroupData}; the model fires GROUPS_DATA_AVAILABLE when they are there.
 */
public interface MiValuePickerWidgetModel extends MiPickerModel<MiGuiValue<Object>, Object> {

	McSimpleChangeId GROUPS_DATA_AVAILABLE = new McSimpleChangeId("groups data available");

	Iterable<MiTableWidgetColumnModel> getColumns();

	Iterable<? extends MiValuePickerGroupModel> getGroups();

	/** The number of rows the drop-down shows without scrolling. */
	int getVisibleSize();

	/** The position of the current value in the list, -1 when it is not there. */
	int getCurrentRow();

	/** @return whether a search was started */
	boolean requestGroupData(boolean isRestrictedByFieldValue);

	/** Searches with the current text (useCurrent) or resets the search. */
	void applyRestriction(boolean useCurrent);

	void pickValue(MiOpt<MiTableWidgetRecord> pickedRecord);

	void pickMultipleValues(MiList<MiTableWidgetRecord> pickedRecords);

	void pickValue(int index);

	void popupOpened();

	void popupClosed();

	MeValuePickerConfirmationState getConfirmationState();

	boolean isTraverseAllowed();

	boolean isAdvancedSearchEnabled();

	MeSuggestionsType getSuggestionsMode();

	/** The restriction the shown rows were found with. */
	default MiRestrictionGuiValue<?> getGroupDataRestriction() {
		return McRestrictionValueFactory.createEmptyRestriction();
	}

	default MiRestrictionGuiValue<?> getRestriction(final boolean useCurrent) {
		return McRestrictionValueFactory.createEmptyRestriction();
	}

	/** Whether searches other than the newest are still running. */
	default boolean anyOutstandingGroupDataIds() {
		return false;
	}

	default void clearGroupDataIds() {
	}
}
