/*
 * Gives the qualifier that tells this instance's metadata apart.
 */
package com.zalralix.metadata;

public interface MiMetadataQualifierProvider {

	MiMetadataQualifier getMetadataQualifier();
}
