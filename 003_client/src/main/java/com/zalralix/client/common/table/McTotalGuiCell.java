/*
 * Base for total-row cells. It stores a name key, a data value, the matching GUI value and cell
 * properties, and returns them unchanged. On each call it builds a widget-model adapter that pairs
 * this cell with the unwrapped field state. holdsValue depends on the data value, and subclasses
 * may override it.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.field.state.local.McTotalCellWidgetModel;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiGuiValue;

/** Cell holding the gui value to be painted in pane */
abstract class McTotalGuiCell implements MiTotalGuiCell {

	private final MiKey name;
	private final McDataValue value;
	private final MiGuiValue<?> guiValue;
	private final MiFieldState4Pane.MiCellProperties cellProperties;

	public McTotalGuiCell(final MiKey name, final McDataValue value, final MiGuiValue<?> guiValue, final MiFieldState4Pane.MiCellProperties cellProperties) {
		super();
		this.name = name;
		this.value = value;
		this.guiValue = guiValue;
		this.cellProperties = cellProperties;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public McDataValue getValue() {
		return this.value;
	}

	@Override
	public MiGuiValue<?> getGuiValue() {
		return this.guiValue;
	}

	@Override
	public MiFieldState4Pane.MiCellProperties getCellProperties() {
		return this.cellProperties;
	}

	@Override
	public MiBasicWidgetModel getTotalCellWidgetModelAdapter(final MiWrap<MiFieldState4Gui<?>> field) {
		// A new adapter is made on every call; none is cached.
		return new McTotalCellWidgetModel<>(this, field.unwrap());
	}

	@Override
	public boolean holdsValue() {
		// A cell whose data value reports isNull holds no value. The value field itself is
		// dereferenced here, so it must not be null.
		return !this.value.isNull();
	}

}
