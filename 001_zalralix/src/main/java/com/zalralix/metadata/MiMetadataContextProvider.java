/*
 * Gives access to the metadata context of the implementing object.
 */
package com.zalralix.metadata;

public interface MiMetadataContextProvider {

	MiMetadataContext getMetadataContext();
}
