/*
 * Defines a selectable filter option that adds a boolean row restriction, sorting and a metadata
 * flag, plus a self-typed builder whose setters return the concrete builder for chaining.
 */
package com.zalralix.client.pane.state.local.filter;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.api.table.MiSortable;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

public interface MiFilterOption extends MiZalralixPaneState4Gui.MiSelectionOption, MiSortable {

	MiExpression<McBooleanDataValue> getRestrictionExpression();

	boolean isMetadata();

	/**
	 * BuilderType names the implementing builder itself, as McFilterOption.McBuilder does.
	 */
	public interface MiBuilder<OptionType extends MiFilterOption, BuilderType extends MiBuilder<OptionType, BuilderType>> extends
			MiZalralixPaneState4Gui.MiSelectionOption.MiBuilder<OptionType, BuilderType> {

		BuilderType sortColumn(MiKey sortColumn);

		BuilderType sortOrder(MeTableSortOrder sortOrder);

		BuilderType restriction(MiExpression<McBooleanDataValue> restriction);

		BuilderType metadata(boolean metadata);

	}

}
