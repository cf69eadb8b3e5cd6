/*
 * Value picker model over a field state that runs foreign key searches and tracks which of several
 * overlapping searches is still current. requestGroupData snapshots the pending restriction, tags
 * the search with a new group data identifier and passes itself as the callback.
 * groupDataAvailable accepts a result only if its identifier is still pending and discards older
 * pending ones. It then rebuilds the columns from the field state's groups and notifies the
 * widget. applyRestriction either loads the model value into the pending restriction or resets all
 * restrictions and pending ids, and the reset also runs after every value change. Subclasses
 * decide when a search may run.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeSet;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.HashSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McBaseFieldStateValuePickerAdapter<T extends Comparable<T>> extends McForeignKeySearchAdapter<MiGuiValue<T>, T> implements MiValuePickerWidgetModel, MiGroupDataCallback<T> {
	private static final Logger logger = LoggerFactory.getLogger(McBaseFieldStateValuePickerAdapter.class);
	/**
	 * Fixed at construction; together with the suggestions mode and the closed and waiting state,
	 * it gates doAdvancedSearch.
	 */
	private final boolean isAdvancedSearchEnabled;
	/**
	 * Restriction used by the last search; isNewRestriction compares it with the pending
	 * restriction.
	 */
	private MiRestrictionGuiValue<T> lastRestriction = McRestrictionValueFactory.createEmptyRestriction();
	/**
	 * Restriction handed to advanced search; it is set by each foreign key search and emptied on
	 * reset.
	 */
	private MiRestrictionGuiValue<T> lastAdvancedSearchRestriction = McRestrictionValueFactory.createEmptyRestriction();

	/**
	 * Restriction of the most recently accepted result, returned by getGroupDataRestriction.
	 */
	protected MiRestrictionGuiValue<T> currentGroupDataRestriction = McRestrictionValueFactory.createEmptyRestriction();
	/**
	 * Identifiers of searches that were started and are not yet answered or discarded.
	 */
	protected MiSet<McGroupDataIdentifier> currentGroupDataRestrictionIds = new McTypeSafeSet<>(new HashSet<McGroupDataIdentifier>());
	/**
	 * Flattened columns of all groups, rebuilt each time a result is accepted.
	 */
	protected final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
	/**
	 * Pending restriction that the next search will use.
	 */
	protected MiRestrictionGuiValue<T> restriction = McRestrictionValueFactory.createEmptyRestriction();

	McBaseFieldStateValuePickerAdapter(MiFieldState<T> fieldState, boolean isAdvancedSearchEnabled) {
		super(fieldState);
		this.isAdvancedSearchEnabled = isAdvancedSearchEnabled;
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return columns;
	}

	@Override
	public MeValuePickerConfirmationState getConfirmationState() {
		return MeValuePickerConfirmationState.CONFIRMED;
	}

	@Override
	public boolean requestGroupData(boolean isRestrictedByFieldValue) {
		if (isSearchAllowed(isRestrictedByFieldValue)) {
			// Both snapshots take the pending restriction before the call, so a later edit does
			// not change what this search or a following advanced search uses.
			lastRestriction = restriction;
			lastAdvancedSearchRestriction = restriction;
			if (logger.isDebugEnabled()) {
				logger.debug("Perform foreign key search with value '{}'", lastRestriction.getValidValue());
			}
			// The id is registered before the search starts, so a result delivered during
			// doForeignKeySearch is still recognised.
			McGroupDataIdentifier lastRestrictionId = McGroupDataIdentifier.getNewGroupDataIdentifier();
			currentGroupDataRestrictionIds.add(lastRestrictionId);
			return fieldState.doForeignKeySearch(lastRestriction, lastRestrictionId, this, isRestrictedByFieldValue);
		}
		return false;
	}

	protected abstract boolean isSearchAllowed(boolean isRestrictedByFieldValue);

	@Override
	public boolean isTraverseAllowed() {
		return true;
	}

	boolean isNewRestriction() {
		// Both sides are compared by the trimmed text of their editor values, with null counted as
		// empty, so "abc " against "abc" is not a new restriction.
		return !restrictionText(lastRestriction).trim().equals(restrictionText(restriction).trim());
	}

	private static String restrictionText(MiRestrictionGuiValue<?> value) {
		if (value.getEditorValue() != null) {
			return value.getEditorValue().toString();
		} else {
			return "";
		}
	}

	@Override
	public void applyRestriction(boolean useCurrent) {
		if (useCurrent) {
			// Without useCurrent, the pending and advanced search restrictions are emptied and
			// lastRestriction records the model value. Pending ids are also dropped, so late
			// results are ignored.
			restriction = McRestrictionValueFactory.createRestriction(getModelValue());
		} else {
			restriction = McRestrictionValueFactory.createEmptyRestriction();
			lastAdvancedSearchRestriction = McRestrictionValueFactory.createEmptyRestriction();
			lastRestriction = McRestrictionValueFactory.createRestriction(getModelValue());
			clearGroupDataIds();
		}
	}

	@Override
	public MiRestrictionGuiValue<?> getGroupDataRestriction() {
		return currentGroupDataRestriction;
	}

	@Override
	public boolean anyOutstandingGroupDataIds() {
		// True only with more than one pending id, so a single running search does not count as
		// outstanding.
		if (currentGroupDataRestrictionIds.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiRestrictionGuiValue<?> getRestriction(boolean useCurrent) {
		if (useCurrent) {
			return McRestrictionValueFactory.createRestriction(getModelValue());
		} else {
			return McRestrictionValueFactory.createEmptyRestriction();
		}
	}

	@Override
	public MiList<? extends MiValuePickerGroupModel> getGroups() {
		// A new list of group adapters is built on each call from the field state's current
		// groups.
		MiList<MiFieldState4Gui.MiValuePickerGroup> list = fieldState.getValuePickerGroups() ;
		MiList<MiValuePickerGroupModel> anotherList = McTypeSafe.createArrayList() ;
		for (MiFieldState4Gui.MiValuePickerGroup group : list) {
			anotherList.add(new McValuePickerGroupModelAdapter(group)) ;
		}
		return anotherList ;
	}

	@Override
	public int getVisibleSize() {
		return fieldState.getVisibleSizeForValuePicker();
	}

	@Override
	public void groupDataAvailable(MiRestrictionGuiValue<T> groupDataRestriction, McGroupDataIdentifier groupDataRestrictionId) {
		if (logger.isDebugEnabled()) {
			logger.debug("Value picker groups data available, fire event to widget");
		}
		// Results whose id is no longer pending, because they were superseded or cleared by a
		// reset, are ignored.
		if (currentGroupDataRestrictionIds.containsTS(groupDataRestrictionId)) {
			// Drop this request and all older requests still pending
			currentGroupDataRestrictionIds.removeAllTS(
					McTypeSafe.convertSet(currentGroupDataRestrictionIds.stream().filter(gdrid -> gdrid.compareTo(groupDataRestrictionId) < 0).collect(Collectors.toSet())));
			// With ids a < b < c pending by compareTo, a result for b first drops a through the
			// filter above and then b itself, leaving c pending.
			currentGroupDataRestrictionIds.removeTS(groupDataRestrictionId);
			currentGroupDataRestriction = groupDataRestriction;
			// Columns are rebuilt before the event fires, so the widget reads columns that match
			// the new groups.
			updateColumns();
			fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		}
	}

	@Override
	public void clearGroupDataIds() {
		currentGroupDataRestrictionIds.clear();
	}

	protected void updateColumns() {
		// Columns are replaced rather than merged, and each one is wrapped by createColumnAdapter,
		// which subclasses can override.
		columns.clear();
		MiList<? extends MiValuePickerGroupModel> groups = getGroups();
		for (MiValuePickerGroupModel groupModel : groups) {
			for (MiTableWidgetColumnModel column : groupModel.getColumns()) {
				columns.add(createColumnAdapter(column));
			}
		}
	}

	protected MiTableWidgetColumnModel createColumnAdapter(MiTableWidgetColumnModel column) {
		return new McValuePickerColumnModelAdapter(column);
	}

	@Override
	protected void setModelValue(MiGuiValue<T> value) {
		fieldState.setNewValueFromGui(value,true);
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {
		// Runs with the restriction of the last foreign key search, not the pending one, and only
		// if suggestions are not NONE, it is enabled, and the field is neither closed nor waiting.
		if (isAdvancedSearchAllowed()) {
			fieldState.performAdvancedSearch(lastAdvancedSearchRestriction, isSearchRow);
		}
	}

	private boolean isAdvancedSearchAllowed() {
		return fieldState.getSuggestions() != MeSuggestionsType.NONE
				&& isAdvancedSearchEnabled()
				&& !isClosed()
				&& !isWaiting();
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {
		fieldState.updateCaretPosition(newCaretPosition);
	}

	@Override
	public int getFieldCaretPosition() {
		return fieldState.getCaretPosition();
	}

	@Override
	public boolean isAdvancedSearchEnabled(){
		return isAdvancedSearchEnabled;
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return fieldState.getSuggestions();
	}

	@Override
	public MiText getShadowTitle() {
		return fieldState.getShadowTitle();
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		super.valueChanged(useFormatting);
		// After the base handling, every value change resets the restrictions and drops the
		// pending ids.
		applyRestriction(false);
	}
}
