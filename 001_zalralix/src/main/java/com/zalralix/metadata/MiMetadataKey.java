package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * The name of a stored value, possibly inside namespaces.
 */
public interface MiMetadataKey {

	MiKey getName();

	/**
	 * The namespaces, outermost first, followed by the name.
	 */
	MiList<MiKey> getPath();
}
