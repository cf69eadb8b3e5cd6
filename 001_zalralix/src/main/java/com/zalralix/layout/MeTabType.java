package com.zalralix.layout;

/**
 * What kind of boundary a tab stop is, e.g. the end of a label or the start of a separator.
 */
public enum MeTabType {
	LABEL,
	PAIR,
	FULL_PAIR,
	FULL_NAME,
	START_END,
	DETACHED_START_END,
	SEPARATOR_START,
	SEPARATOR_END
}
