/*
 * Supplies a table cell widget with a field state's value, closed and mandatory state and style
 * for one fixed row given at construction.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

final class McTableModelValueFetcher<T> implements MiFieldState4Gui.MiModelValueFetcher<T> {

	private final MiFieldState4Gui<T> fieldState;
	private final int row;

	McTableModelValueFetcher(MiFieldState4Gui<T> fieldState, int row) {
		this.fieldState = fieldState;
		this.row = row;
	}

	@Override
	public MiGuiValue<T> getModelValue() {
		return this.fieldState.getValue(this.row);
	}

	@Override
	public MiOpt<Integer> getRow() {
		// The row is always defined here, unlike the card fetcher, whose row follows the field's
		// current row.
		return McOpt.opt(this.row);
	}

	@Override
	public boolean isClosed() {
		return this.fieldState.isClosed(McOpt.opt(this.row));
	}

	@Override
	public boolean isMandatory() {
		return this.fieldState.isMandatory(McOpt.opt(this.row));
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		// Style is looked up by this row, so each cell can carry its own style.
		return this.fieldState.getWidgetStyle(this.row);
	}

}
