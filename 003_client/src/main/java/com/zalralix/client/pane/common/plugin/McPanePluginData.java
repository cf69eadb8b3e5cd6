/*
 * Holds the plugin identifier under which pane extensions are registered and looked up.
 */
package com.zalralix.client.pane.common.plugin;

import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public final class McPanePluginData {

	public static final MiPluginId paneExtensionPluginId = McPluginId.create("com.zalralix.client.extension.pane");

}
