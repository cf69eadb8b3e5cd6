package com.zalralix.api.parsers.mdml.references;

import com.zalralix.util.MiKey;

/**
 * A field name referred to in a layout, with where it was found.
 */
public interface MiAnnotatedReference {

	MiKey getReference();

	boolean hasAnnotation(MeReferenceAnnotations annotation);
}
