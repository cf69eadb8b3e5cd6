package com.zalralix.metadata;

/**
 * The outermost context, which writes all values of its contexts to its store.
 */
public interface MiMetadataPersistentContext extends MiMetadataContext {

	void persist();
}
