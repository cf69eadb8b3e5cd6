/*
 * Holds the metadata keys shared by the local window model code.
 */
package com.zalralix.client.window.model.local;

import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McWindowModelMetadataKeys {

	private McWindowModelMetadataKeys() {
	}

	public static final MiMetadataKey ICON = McMetadataKey.create(McKey.key("icon"));
	/**
	 * Plain key that holds the highest workspace instance id handed out so far.
	 */
	public static final MiMetadataKey LAST_WORKSPACE_INSTANCE_ID = McMetadataKey.create(McKey.key("lastInstanceId"));

	/**
	 * The namespace keys are combined with a workspace instance name to form one key per instance
	 * and value. The workspace name is stored directly under the instances namespace.
	 */
	public static final MiMetadataKey WORKSPACE_INSTANCES_NAMESPACE = McMetadataKey.create(McKey.key("instances"));
	public static final MiMetadataKey WORKSPACE_PLUGIN_IDS_NAMESPACE = McMetadataKey.create(McKey.key("pluginIds"));
	public static final MiMetadataKey WORKSPACE_ICON_NAMESPACE = McMetadataKey.create(McKey.key("icons"));
	public static final MiMetadataKey WORKSPACE_MENU_NODE_NAMESPACE = McMetadataKey.create(McKey.key("menuNodes"));
	public static final MiMetadataKey WORKSPACE_IS_AUTO_NAMESPACE = McMetadataKey.create(McKey.key("isAuto"));

}
