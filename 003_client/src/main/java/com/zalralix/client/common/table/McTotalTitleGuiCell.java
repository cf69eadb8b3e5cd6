/*
 * A total cell for a title. It stores the same data as the base cell, but its data value never
 * counts as held.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.values.MiGuiValue;

public class McTotalTitleGuiCell extends McTotalGuiCell {

	public McTotalTitleGuiCell(final MiKey name, final McDataValue value, final MiGuiValue<?> guiValue, final MiFieldState4Pane.MiCellProperties cellProperties) {
		super(name, value, guiValue, cellProperties);
	}

	/**
	 * Always false, even when the data value is not null.
	 */
	@Override
	public boolean holdsValue() {
		return false;
	}

}
