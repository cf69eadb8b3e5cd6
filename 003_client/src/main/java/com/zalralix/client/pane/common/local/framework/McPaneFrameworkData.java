/*
 * Framework data for a pane: the plugin identifier goes to the McFrameworkData superclass, and the
 * pane's component type is fixed at construction and returned unchanged by getPaneType.
 */
package com.zalralix.client.pane.common.local.framework;

import com.zalralix.client.common.framework.McFrameworkData;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.util.eclipse.MiPluginId;

import jaxb.mwsl.structure.XeComponentType;

public class McPaneFrameworkData extends McFrameworkData implements MiPane4Workspace.MiFrameworkData {

	private final XeComponentType paneType;

	public McPaneFrameworkData(MiPluginId pluginId, XeComponentType paneType) {
		super(pluginId);
		this.paneType = paneType;
	}

	@Override
	public XeComponentType getPaneType() {
		return paneType;
	}
}
