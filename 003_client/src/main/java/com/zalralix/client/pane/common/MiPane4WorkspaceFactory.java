/*
 * Factory contract for creating pane framework data from a plugin identifier and pane type.
 */
package com.zalralix.client.pane.common;

import com.zalralix.util.eclipse.MiPluginId;

import jaxb.mwsl.structure.XeComponentType;

public interface MiPane4WorkspaceFactory {
	public MiPane4Workspace.MiFrameworkData createFrameworkData(MiPluginId pluginId, XeComponentType paneType);
}
