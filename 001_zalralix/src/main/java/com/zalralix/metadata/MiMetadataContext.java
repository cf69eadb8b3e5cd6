package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * Values kept between sessions, e.g. column widths and open workspaces, under the names of the
 * context that holds them. A qualified context reads its own value first, then the default shared
 * by all qualifiers.
 */
public interface MiMetadataContext {

	MiMetadataValue pullMetadata(MiMetadataKey key, MiMetadataDefaultValueProvider defaultValueProvider);

	void pushMetadata(MiMetadataKey key, MiMetadataValue value, MeMetadataPushPolicy pushPolicy);

	/**
	 * Removes the value and everything inside the key as a namespace.
	 */
	void removeMetadata(MiMetadataKey key, MeMetadataRemovePolicy removePolicy);

	void removeAllMetadata(MeMetadataRemovePolicy removePolicy);

	/**
	 * The names directly inside the namespace.
	 */
	MiList<MiKey> enumerateMetadataNames(MiMetadataKey namespace);
}
