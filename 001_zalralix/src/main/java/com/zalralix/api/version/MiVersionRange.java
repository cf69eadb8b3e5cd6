package com.zalralix.api.version;

import java.io.Serializable;

/**
 * A range of versions in interval notation, e.g. "[10.1,11.0)"; a single version means "that version or later".
 */
public interface MiVersionRange extends Serializable {

	boolean contains(MiVersion version);

	String dumpAsVersionRangeString();
}
