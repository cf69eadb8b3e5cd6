package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * Tells apart the instances that share metadata names, e.g. one window among several.
 */
public interface MiMetadataQualifier {

	/**
	 * The names, outermost first.
	 */
	MiList<MiKey> getPath();
}
