package com.zalralix.util;

import java.io.Serializable;

/**
 * An identity of a runtime object; ordered by creation.
 */
public interface MiIdentifier extends MiEqualsTS<MiIdentifier>, Comparable<MiIdentifier>, MiOptional, Serializable {

	String asString();
}
