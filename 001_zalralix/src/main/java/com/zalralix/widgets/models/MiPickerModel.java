package com.zalralix.widgets.models;

/**
 * A text field with a drop-down to pick its value from.
 *
 * @param <S> the kind of gui value picked
 * @param <T> the type of the value
 */
public interface MiPickerModel<S, T> extends MiTextWidgetModel {

	/** Opens the search dialog for the field (in the table's search row when isSearchRow). */
	void doAdvancedSearch(boolean isSearchRow);
}
