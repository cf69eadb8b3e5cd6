package com.zalralix.metadata;

/**
 * Whether a value pushed in a qualified context also becomes the default of every qualifier.
 */
public enum MeMetadataPushPolicy {
	BECOME_DEFAULT, NO_DEFAULT
}
