package com.zalralix.api.filter;

/**
 * What a foreign-key search hands back to the host pane: the values, or a restriction on them.
 */
public enum MeTransferType {
	VALUE, RESTRICTION
}
