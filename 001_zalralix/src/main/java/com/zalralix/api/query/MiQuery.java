package com.zalralix.api.query;

import java.io.Serializable;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.typesafe.MiList;

/**
 * What rows to fetch: a condition, the sorting and the row range.
 */
public interface MiQuery extends Serializable {

	MiCondition getExpression();

	MiList<McSortOrder> getSortOrders();

	McRowRange getRowRange();

	/**
	 * The condition rows must meet; an undefined condition restricts nothing.
	 */
	interface MiCondition extends Serializable {

		boolean isDefined();

		/**
		 * The condition; true when undefined.
		 */
		MiExpression<McBooleanDataValue> getExpression();
	}

	interface MiBuilder {

		MiBuilder setExpression(MiExpression<McBooleanDataValue> expression);

		MiBuilder addSortOrders(McSortOrder... sortOrders);

		MiBuilder setRowRange(McRowRange rowRange);

		MiQuery build();
	}
}
