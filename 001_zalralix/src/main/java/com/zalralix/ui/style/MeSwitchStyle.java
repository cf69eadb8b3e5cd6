package com.zalralix.ui.style;

/**
 * Kinds of switch styles: styles chosen per value of an input field.
 */
public enum MeSwitchStyle {
	/** One key character per calendar day. */
	CALENDAR
}
