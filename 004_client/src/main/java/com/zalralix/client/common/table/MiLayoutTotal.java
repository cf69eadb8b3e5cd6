/*
 * Contract for a total row in a table layout: its identity, title, optional restriction expression
 * and total type, plus cell properties per field state name, which are applied as one whole map
 * and then looked up one field at a time.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

public interface MiLayoutTotal {

	MiKey getName();

	MiTitleExpression getTitleExpression();

	MiOpt<MiExpression<McBooleanDataValue>> getRestriction();

	MeTotalTypes getType();

	void applyCellProperties(final MiMap<MiKey, MiFieldState4Pane.MiCellProperties> fieldsTotalCellProperties);

	MiFieldState4Pane.MiCellProperties getCellProperties(final MiKey fieldStateName);

}
