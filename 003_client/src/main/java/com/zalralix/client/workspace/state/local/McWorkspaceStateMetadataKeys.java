package com.zalralix.client.workspace.state.local;

import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Holds only constants; the private constructor prevents instances.
 */
public final class McWorkspaceStateMetadataKeys {

	private McWorkspaceStateMetadataKeys() {}

	// Key name of the clumps root.
	public static final MiKey CLUMPS_ROOT_KEYNAME = McKey.key("Clumps");

	// Namespace for clump zoom state metadata.
	public static final MiMetadataKey CLUMP_ZOOM_STATE_NAMESPACE = McMetadataKey.create(McKey.key("ClumpZoomState"));

	// Namespace for the selected tab of a sheaf.
	public static final MiMetadataKey SHEAF_SELECTED_TAB_NAMESPACE = McMetadataKey.create(McKey.key("SheafSelectedTab"));
}
