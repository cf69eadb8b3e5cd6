/*
 * Declares how a window proxy builds wrapped window model requests: a spec request from a set of
 * workspace names with an optional workspace id to replace, and data or pane-spec requests that
 * wrap a workspace-level request under a root pane id.
 */
package com.zalralix.client.window.proxy;

import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

public interface MiWindowProxy4Model
{
	MiWrap<MiWorkspaceProxy4Model> getWorkspaceProxy4Model();
	/**
	 * An optional id is taken here, so a spec request can be built with or without naming a
	 * workspace to replace.
	 */
	MiWrap<MiWindowModelRequest> createSpecRequest(Iterable<MiKey> workspaceNames, MiOpt<MiIdentifier> replaceWorkspaceId);
	MiWrap<MiWindowModelRequest> createDataRequest(MiIdentifier rootPaneId, MiWrap<MiWorkspaceRequest> workspaceRequest);
	MiWrap<MiWindowModelRequest> createPaneSpecRequest(MiIdentifier rootPaneId, MiWrap<MiWorkspacePaneSpecRequest> request);
}
