package com.zalralix.api.table;

/**
 * The parts of a table to redraw.
 */
public enum MeTableParts {
	ALL, COLUMNS, TOTALS
}
