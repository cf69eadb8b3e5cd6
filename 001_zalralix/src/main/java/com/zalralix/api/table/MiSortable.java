package com.zalralix.api.table;

import com.zalralix.util.MiKey;

/**
 * Something that may name a column to sort on, and the order.
 */
public interface MiSortable {

	MiKey getSortColumn();

	MeTableSortOrder getSortOrder();

	/**
	 * True when a column and an order other than NONE are given.
	 */
	boolean isSortingDefined();
}
