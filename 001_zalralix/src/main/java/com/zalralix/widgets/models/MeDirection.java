package com.zalralix.widgets.models;

/** How focus arrived at a widget. */
public enum MeDirection {
	NO_DIRECTION, TAB, SHIFT_TAB
}
