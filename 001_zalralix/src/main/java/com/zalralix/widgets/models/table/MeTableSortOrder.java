package com.zalralix.widgets.models.table;

/** The sort order names stored with search favourites. */
public enum MeTableSortOrder {
	NONE, ASCENDING, DESCENDING
}
