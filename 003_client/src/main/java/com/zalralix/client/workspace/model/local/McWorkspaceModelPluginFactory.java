/*
 * Plugin-level factory that unwraps the workspace proxy and builds the local McWorkspaceModel.
 */
package com.zalralix.client.workspace.model.local;

import com.zalralix.client.workspace.model.MiWorkspaceModel4Window;
import com.zalralix.client.workspace.model.MiWorkspaceModelPluginFactory;
import com.zalralix.client.workspace.model.local.model.McWorkspaceModel;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.util.MiWrap;

public class McWorkspaceModelPluginFactory
		implements
			MiWorkspaceModelPluginFactory {

	/**
	 * Create model for the workspace.
	 */
	@Override
	public MiWorkspaceModel4Window createWorkspaceModel(MiWorkspaceModel4Window.MiCallback wsCallback, MiWrap<MiWorkspaceProxy4Model> wsProxyWrap) {
		// The static builder takes a bare proxy, so the wrapper is opened first and the window
		// callback passes through unchanged.
		MiWorkspaceProxy4Model wsProxy = wsProxyWrap.unwrap();
		return McWorkspaceModel.createWorkspaceModel(wsCallback, wsProxy);
	}

}
