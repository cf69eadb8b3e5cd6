/*
 * Holds the plugin id passed in at construction and returns it unchanged as framework data.
 */
package com.zalralix.client.common.framework;

import com.zalralix.util.eclipse.MiPluginId;

public class McFrameworkData implements MiFrameworkData {

	final private MiPluginId pluginId;

	public McFrameworkData(final MiPluginId pluginId) {
		this.pluginId = pluginId;
	}

	@Override
	public MiPluginId getPluginId() {
		return pluginId;
	}

}
