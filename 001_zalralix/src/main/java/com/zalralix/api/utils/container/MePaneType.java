/*
 * The kinds a pane can be. The popup pane of an enumeration type is a FILTER.
 */
package com.zalralix.api.utils.container;

public enum MePaneType {
	CARD, TABLE, FILTER
}
