/*
 * Holds the shared plugin identifier constant for the window extension.
 */
package com.zalralix.client.window.common.plugin;

import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public class McWindowPluginData {
	public static final MiPluginId windowExtensionPluginId = McPluginId.create("com.zalralix.client.extension.window"); //$NON-NLS-1$
}
