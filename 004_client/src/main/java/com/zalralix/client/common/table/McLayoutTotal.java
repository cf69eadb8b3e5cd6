/*
 * Fixed description of a table total row (name, title, optional boolean restriction and total
 * type) plus a per-field map of cell properties that can be replaced after construction. Lookups
 * for a field without an entry fall back to cell properties built from an empty complex widget
 * style, so callers always receive a value.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.McCellProperties;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.expression.MiExpression;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public class McLayoutTotal implements MiLayoutTotal {

	private final MiFieldState4Pane.MiCellProperties EMPTY_CELL_PROPERTIES = new McCellProperties.McBuilder(McComplexWidgetStyle.empty()).build();

	private final MiKey name;
	private final MiTitleExpression titleExpression;
	private final MiOpt<MiExpression<McBooleanDataValue>> restriction;
	private final MeTotalTypes type;
	/**
	 * Starts as an empty map so getCellProperties works before applyCellProperties is called. It
	 * is not final because applyCellProperties replaces it.
	 */
	private MiMap<MiKey, MiFieldState4Pane.MiCellProperties> fieldsTotalCellProperties;

	public McLayoutTotal(
			final MiKey name,
			final MiTitleExpression titleExpression,
			final MiOpt<MiExpression<McBooleanDataValue>> restriction,
			final MeTotalTypes type) {
		this.name = name;
		this.titleExpression = titleExpression;
		this.restriction = restriction;
		this.type = type;
		this.fieldsTotalCellProperties = McTypeSafe.emptyMap();
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return titleExpression;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getRestriction() {
		return restriction;
	}

	@Override
	public MeTotalTypes getType() {
		return type;
	}

	@Override
	public void applyCellProperties(final MiMap<MiKey, MiFieldState4Pane.MiCellProperties> _fieldsTotalCellProperties) {
		// Replaces the whole map rather than merging into it, so fields missing from the new map
		// fall back to the empty default again.
		fieldsTotalCellProperties = _fieldsTotalCellProperties;
	}

	@Override
	public MiFieldState4Pane.MiCellProperties getCellProperties(final MiKey fieldStateName) {
		if (fieldsTotalCellProperties.containsKeyTS(fieldStateName)) {
			return fieldsTotalCellProperties.getTS(fieldStateName);
		}
		return EMPTY_CELL_PROPERTIES;
	}

}
