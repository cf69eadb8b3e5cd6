package com.zalralix.metadata;

/**
 * Whether removing in a qualified context also removes the defaults.
 */
public enum MeMetadataRemovePolicy {
	KEEP_DEFAULTS, REMOVE_DEFAULTS
}
