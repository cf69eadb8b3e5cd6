/*
 * Pairs one pane request with a workspace name and a root pane id, under an identifier created for
 * each instance; nothing is copied or checked.
 */
package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

/**
 * Asks for the specification of a pane added to an open workspace (a dialog, a foreign-key search).
 */
public final class McWorkspacePaneSpecRequest implements MiWorkspacePaneSpecRequest {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier id = new McIdentifier();
	private final MiKey workspaceName;
	private final MiIdentifier rootPaneId;
	private final MiPaneRequest paneRequest;

	/**
	 * The workspace proxy's createPaneSpecRequest passes its request id as the workspace name, and
	 * it unwraps the pane request before calling this.
	 */
	McWorkspacePaneSpecRequest(final MiKey workspaceName, final MiIdentifier rootPaneId, final MiPaneRequest paneRequest) {
		this.workspaceName = workspaceName;
		this.rootPaneId = rootPaneId;
		this.paneRequest = paneRequest;
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	public MiKey getWorkspaceName() {
		return this.workspaceName;
	}

	public MiIdentifier getRootPaneId() {
		return this.rootPaneId;
	}

	public MiPaneRequest getPaneRequest() {
		return this.paneRequest;
	}
}
