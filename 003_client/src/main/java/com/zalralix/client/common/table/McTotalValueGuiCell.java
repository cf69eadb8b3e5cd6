/*
 * A total cell for a value. It adds nothing to the base cell, so holdsValue is true exactly when
 * its data value is not null.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.values.MiGuiValue;

public class McTotalValueGuiCell extends McTotalGuiCell {

	public McTotalValueGuiCell(final MiKey name, final McDataValue value, final MiGuiValue<?> guiValue, final MiFieldState4Pane.MiCellProperties cellProperties) {
		super(name, value, guiValue, cellProperties);
	}

}
