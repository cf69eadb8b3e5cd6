/*
 * Sort direction of a table column. NONE means no sorting.
 */
package com.zalralix.api.table;

public enum MeTableSortOrder {
	NONE, ASCENDING, DESCENDING
}
