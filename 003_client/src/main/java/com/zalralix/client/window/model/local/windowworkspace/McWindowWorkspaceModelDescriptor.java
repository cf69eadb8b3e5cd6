/*
 * Holds just a workspace name key, set once in the constructor and read through one getter.
 */
package com.zalralix.client.window.model.local.windowworkspace;

import com.zalralix.util.MiKey;

public class McWindowWorkspaceModelDescriptor {

	final MiKey workspaceName;

	public McWindowWorkspaceModelDescriptor(MiKey workspaceName) {
		this.workspaceName = workspaceName;
	}

	public MiKey getWorkspaceName() {
		return workspaceName;
	}
}
