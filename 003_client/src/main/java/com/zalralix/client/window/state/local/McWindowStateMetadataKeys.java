/*
 * Holds two metadata keys used by the local window state, one for the active workspace and one for
 * the namespace of expanded menu nodes; the private constructor keeps it a constants holder.
 */
package com.zalralix.client.window.state.local;

import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McWindowStateMetadataKeys {

	private McWindowStateMetadataKeys(){}

	public final static MiMetadataKey ACTIVE_WORKSPACE = McMetadataKey.create(McKey.key("activeWorkspace"));
	public final static MiMetadataKey EXPANDED_MENU_NODES_NAMESPACE = McMetadataKey.create(McKey.key("expandedMenuNodes"));
}
