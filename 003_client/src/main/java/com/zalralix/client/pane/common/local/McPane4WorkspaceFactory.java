/*
 * Singleton implementation of the pane framework data factory: each createFrameworkData call
 * builds a new McPaneFrameworkData from the given plugin identifier and pane type.
 */
package com.zalralix.client.pane.common.local;

import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.common.MiPane4WorkspaceFactory;
import com.zalralix.client.pane.common.local.framework.McPaneFrameworkData;
import com.zalralix.util.eclipse.MiPluginId;

import jaxb.mwsl.structure.XeComponentType;

public final class McPane4WorkspaceFactory implements MiPane4WorkspaceFactory {

	private static final McPane4WorkspaceFactory INSTANCE = new McPane4WorkspaceFactory();

	/**
	 * Private, so INSTANCE, reached through getInstance, is the only instance.
	 */
	private McPane4WorkspaceFactory() {}

	public static McPane4WorkspaceFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public MiPane4Workspace.MiFrameworkData createFrameworkData(MiPluginId pluginId, XeComponentType paneType) {
		return new McPaneFrameworkData(pluginId, paneType);
	}

}
