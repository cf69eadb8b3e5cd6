package com.zalralix.metadata;

/**
 * Gives the value pulled when none is stored.
 */
public interface MiMetadataDefaultValueProvider {

	MiMetadataValue getDefaultValue();
}
