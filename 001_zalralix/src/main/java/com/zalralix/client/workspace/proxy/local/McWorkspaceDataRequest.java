/*
 * Bundles the pane requests a workspace sends together with the root pane id and the request tree
 * of panes. Each instance gets its own identifier.
 */
package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The pane requests of a workspace in one round trip, with the tree of panes whose data comes back.
 */
public final class McWorkspaceDataRequest implements MiWorkspaceDataRequest {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier id = new McIdentifier();
	private final MiKey workspaceName;
	private final MiIdentifier rootPaneId;
	private final ArrayList<MiPaneRequest> paneRequests;
	private final McWorkspaceRequestTreeNode tree;

	McWorkspaceDataRequest(final MiKey workspaceName, final MiIdentifier rootPaneId, final List<MiPaneRequest> paneRequests, final McWorkspaceRequestTreeNode tree) {
		this.workspaceName = workspaceName;
		this.rootPaneId = rootPaneId;
		// The list is copied here and again by getPaneRequests, so neither the caller's list nor a
		// returned list can change this request.
		this.paneRequests = new ArrayList<>(paneRequests);
		this.tree = tree;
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

	public List<MiPaneRequest> getPaneRequests() {
		return new ArrayList<>(this.paneRequests);
	}

	public McWorkspaceRequestTreeNode getTree() {
		return this.tree;
	}

	@Override
	public String toString() {
		// The tree must not be null here, because its size is printed.
		return "McWorkspaceDataRequest [" + this.id + " " + this.paneRequests + ", " + this.tree.size() + " panes]";
	}
}
