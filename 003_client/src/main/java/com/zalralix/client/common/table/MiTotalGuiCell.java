/*
 * Read access to a total cell's key, data value, GUI value and cell properties, plus a factory for
 * a widget model bound to a field state.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiGuiValue;

/** Cell holding the gui value to be painted in pane */
public interface MiTotalGuiCell {

	MiKey getName();

	McDataValue getValue();

	MiGuiValue<?> getGuiValue();

	MiFieldState4Pane.MiCellProperties getCellProperties();

	/**
	 * The field state arrives wrapped; the base cell unwraps it when it builds the model.
	 */
	MiBasicWidgetModel getTotalCellWidgetModelAdapter(MiWrap<MiFieldState4Gui<?>> field);

	boolean holdsValue();

}
