package com.zalralix.metadata;

/**
 * State that writes itself to a metadata context.
 */
public interface MiMetadataStoreable {

	void store(MiMetadataContext metadataContext);
}
