/*
 * Per-plugin builder for a workspace model, used once the plugin is already chosen.
 */
package com.zalralix.client.workspace.model;

import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.util.MiWrap;

public interface MiWorkspaceModelPluginFactory {
	/**
	 * Takes no link, because the plugin has already been selected.
	 */
	MiWorkspaceModel4Window createWorkspaceModel(MiWorkspaceModel4Window.MiCallback callback, MiWrap<MiWorkspaceProxy4Model> wsProxyWrap);
}
