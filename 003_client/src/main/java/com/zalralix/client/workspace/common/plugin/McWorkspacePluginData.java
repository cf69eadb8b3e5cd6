/*
 * Holds the plugin id constant of the workspace extension plugin, created once when the class
 * loads.
 */
package com.zalralix.client.workspace.common.plugin;

import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public final class McWorkspacePluginData {
	public static final MiPluginId WORKSPACE_EXTENSION_PLUGIN_ID = McPluginId.create("com.zalralix.client.extension.workspace"); //$NON-NLS-1$
}
