/*
 * Supplies a card widget with a field state's value, closed and mandatory state and style, read
 * for the field's current row rather than a fixed one.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.field.common.MiField4Pane;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

final class McCardModelValueFetcher<T> implements MiFieldState4Gui.MiModelValueFetcher<T> {

	private final MiFieldState4Gui<T> fieldState;

	McCardModelValueFetcher(MiFieldState4Gui<T> fieldState) {
		this.fieldState = fieldState;
	}

	@Override
	public MiGuiValue<T> getModelValue() {
		MiOpt<Integer> row = this.fieldState.getCurrentRow();
		// With no current row, the field's empty GUI value is returned, so the card shows a blank
		// value.
		return row.isDefined() ? this.fieldState.getValue(row.get()) : this.fieldState.getEmptyGuiValue();
	}

	@Override
	public MiOpt<Integer> getRow() {
		return this.fieldState.getCurrentRow();
	}

	@Override
	public boolean isClosed() {
		return this.fieldState.isClosed(this.fieldState.getCurrentRow());
	}

	@Override
	public boolean isMandatory() {
		return this.fieldState.isMandatory(this.fieldState.getCurrentRow());
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		// Style is read at the fixed card row index, while value, closed and mandatory state
		// follow the current row.
		return this.fieldState.getWidgetStyle(MiField4Pane.MiStateIndex.CARD_ROW);
	}

}
