/*
 * Base for the link classes here. getAdapter returns this link when it is an instance of the
 * requested type, and null otherwise. The plugin id defaults to undefined, and orUndefined maps
 * null keys to the undefined key.
 */
package com.zalralix.api.links;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

abstract class McAbstractLink implements MiLink {

	private static final long serialVersionUID = 1L;

	@Override
	public <T> T getAdapter(final Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	@Override
	public MiPluginId getPluginId() {
		return McPluginId.undefined();
	}

	static MiKey orUndefined(final MiKey key) {
		return key == null ? McKey.undefined() : key;
	}
}
