package com.zalralix.ui.table;

/**
 * At a row's first or last column: stop (WALL) or go on in the previous or next row (CONTINUOUS).
 */
public enum MeTraverseMode {
	WALL,
	CONTINUOUS
}
