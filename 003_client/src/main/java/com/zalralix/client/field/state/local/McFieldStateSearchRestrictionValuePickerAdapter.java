/*
 * Value-picker adapter for comparable search-row fields, where the field state's search-row
 * restriction is both the model value and the restriction returned for picker queries. Value
 * changes copy that restriction into the inherited restriction field, picks write group values
 * straight into the field state, and an empty text clears the restriction instead of reaching the
 * superclass. Operators can be limited through getOperatorsToOmit, and isSearchAllowed always
 * answers false.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public class McFieldStateSearchRestrictionValuePickerAdapter<T extends Comparable<T>> extends McBaseFieldStateValuePickerAdapter<T> {

	/**
	 * Holds only EQUALS; returned when preferEqualsOperator is set.
	 */
	private static final MiList<MeRestrictionOperator> OMIT_EQUALS = McTypeSafe.createArrayList(MeRestrictionOperator.EQUALS);
	private final boolean preferEqualsOperator;

	public McFieldStateSearchRestrictionValuePickerAdapter(final MiFieldState<T> fieldState, final boolean preferEqualsOperator) {
		super(fieldState, true);
		this.preferEqualsOperator = preferEqualsOperator;
	}

	@Override
	public void doAdvancedSearch(final boolean isSearchRow) {
		// Always passes true, so the advanced search runs in search-row mode whatever the caller
		// asks.
		super.doAdvancedSearch(true);
	}

	@Override
	public int getCurrentRow() {
		return 0;
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		// Keeps the inherited restriction field in step with the field state after each edit.
		applyRestriction(true);
	}

	@Override
	public void applyRestriction(final boolean useCurrent) {
		restriction = fieldState.getSearchRowRestriction();
	}

	@Override
	public MiRestrictionGuiValue<?> getGroupDataRestriction() {
		return currentGroupDataRestriction;
	}

	@Override
	public MiRestrictionGuiValue<?> getRestriction(final boolean useCurrent) {
		// useCurrent is ignored; the field state's search-row restriction is always returned.
		return fieldState.getSearchRowRestriction();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		if (pickedRecord.isDefined()) {
			for (final MiFieldState4Gui.MiValuePickerGroup group : fieldState.getValuePickerGroups()) {
				// The value read from the group at the picked row is cast to a restriction and
				// written; with several groups the last one written remains.
				final MiRestrictionGuiValue<T> newRestrictionGuiValue = (MiRestrictionGuiValue<T>) group.getGuiValue(group.getColumnIdentifier(), pickedRecord.get().getRowIndex());
				fieldState.setSearchRowRestriction(newRestrictionGuiValue);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
		for (final MiFieldState4Gui.MiValuePickerGroup group : fieldState.getValuePickerGroups()) {
			// The first record's EQUALS restriction replaces the empty start and each further one
			// is joined with OR; the field state is written after each record, so after the last
			// one it holds the whole group's OR chain.
			MiRestrictionGuiValue<?> restriction = McRestrictionValueFactory.createEmptyRestriction();
			for (final MiTableWidgetRecord record : pickedRecords) {
				final MiGuiValue<MiPopupValue> guiValue = (MiGuiValue<MiPopupValue>) group.getGuiValue(group.getColumnIdentifier(), record.getRowIndex());
				final MiRestrictionGuiValue<?> restrictionValue = McRestrictionValueFactory.createRestriction(guiValue, MeRestrictionOperator.EQUALS);
				restriction = restriction.isEmpty() ?
						restrictionValue :
						McRestrictionValueFactory.createRestriction(restriction, restrictionValue, MeRestrictionOperator.OR);
				fieldState.setSearchRowRestriction((MiRestrictionGuiValue<T>) restriction);
			}
		}
	}

	@Override
	public void pickValue(final int index) {
		throw McError.createNotSupported();
	}

	@Override
	public void setGuiValue(final String guiValue) {
		// An empty text stores the empty restriction obtained from the current restriction field;
		// any other text is passed to the superclass.
		if (guiValue.isEmpty()) {
			fieldState.setSearchRowRestriction(restriction.getEmptyRestriction());
		} else {
			super.setGuiValue(guiValue);
		}
	}

	@Override
	public void popupOpened() {
	}

	@Override
	public void popupClosed() {
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return !fieldState.isFilterable();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McWidgetStyle.McBuilder.of(McWidgetStyle.emptyWidgetStyle()).setHasBorder(true).build();
	}

	@Override
	protected boolean isSearchAllowed(final boolean isRestrictedByFieldValue) {
		return false;
	}

	@Override
	protected MiGuiValue<T> getModelValue() {
		return fieldState.getSearchRowRestriction();
	}

	@Override
	protected void setModelValue(final MiGuiValue<T> value) {
		// Values that are not restrictions are dropped, so this method only ever writes
		// restrictions to the field state.
		if (value instanceof MiRestrictionGuiValue) {
			final MiRestrictionGuiValue<T> restrictionValue = (MiRestrictionGuiValue<T>) value;
			fieldState.setSearchRowRestriction(restrictionValue);
		}
	}

	@Override
	protected MiList<MeRestrictionOperator> getOperatorsToOmit() {
		if (preferEqualsOperator) {
			return OMIT_EQUALS;
		}
		return McTypeSafe.emptyList();
	}

}
