package com.zalralix.api.version;

import java.io.Serializable;

/**
 * A version "major.minor.micro[.qualifier]"; ordered by the numbers, then the qualifier.
 */
public interface MiVersion extends Comparable<MiVersion>, Serializable {

	String dumpAsVersionString();
}
