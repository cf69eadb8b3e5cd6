package com.zalralix.ui.attributes;

/**
 * What a click in a calendar selects: one day, a week, or a week split at the month's end.
 */
public enum MeSelectionPeriod {
	DAY,
	FULL_WEEK,
	SPLIT_WEEK
}
