/*
 * Entry point that builds a window-level workspace model, choosing the implementation from an
 * optional workspace link.
 */
package com.zalralix.client.workspace.model;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

public interface MiWorkspaceModelFactory {
	/**
	 * An undefined link is allowed; the implementation then picks a default plugin.
	 */
	MiWorkspaceModel4Window createWorkspaceModel(MiWorkspaceModel4Window.MiCallback callback, MiWrap<MiWorkspaceProxy4Model> wsProxyWrap, MiOpt<MiWorkspaceLink> workspaceLink);
}
