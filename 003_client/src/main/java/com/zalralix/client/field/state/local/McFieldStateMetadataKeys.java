/*
 * Defines a shared metadata key whose key text is "width". The private constructor stops instances
 * from being created.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McFieldStateMetadataKeys {

	private McFieldStateMetadataKeys() {
	}

	public final static MiMetadataKey WIDTH = McMetadataKey.create(McKey.key("width"));

}
