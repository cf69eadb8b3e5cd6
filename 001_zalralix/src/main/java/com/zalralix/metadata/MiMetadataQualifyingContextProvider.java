package com.zalralix.metadata;

public interface MiMetadataQualifyingContextProvider {

	/**
	 * The provider's context qualified with the qualifier.
	 */
	MiMetadataContext getMetadataContext(MiMetadataQualifier qualifier);
}
