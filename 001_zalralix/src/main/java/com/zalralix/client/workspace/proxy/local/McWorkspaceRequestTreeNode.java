package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A pane of a workspace request and the panes below it; the root node is the tree.
 */
public final class McWorkspaceRequestTreeNode implements MiWorkspaceRequestTreeNode, MiWorkspaceRequestTree {

	private static final long serialVersionUID = 1L;

	private final McWorkspacePaneRequestDescriptor descriptor;
	private final boolean active;
	private final boolean emptyBody;
	private final ArrayList<McWorkspaceRequestTreeNode> children = new ArrayList<>();

	McWorkspaceRequestTreeNode(final McWorkspacePaneRequestDescriptor descriptor, final boolean active, final boolean emptyBody) {
		this.descriptor = descriptor;
		this.active = active;
		this.emptyBody = emptyBody;
	}

	@Override
	public void addRequestTreeNode(final MiWorkspaceRequestTreeNode child) {
		this.children.add((McWorkspaceRequestTreeNode)child);
	}

	/** An action pane bound to its parent: it has no body of its own and follows the parent's record. */
	@Override
	public boolean isBoundActionPane() {
		return this.emptyBody && this.descriptor.getConnection().isBoundByImmediateParent();
	}

	@Override
	public MiWorkspaceRequestTree toTree() {
		return this;
	}

	@Override
	public int size() {
		int size = 1;
		for(final McWorkspaceRequestTreeNode child : this.children) {
			size += child.size();
		}
		return size;
	}

	public McWorkspacePaneRequestDescriptor getDescriptor() {
		return this.descriptor;
	}

	public boolean isActive() {
		return this.active;
	}

	public List<McWorkspaceRequestTreeNode> getChildren() {
		return new ArrayList<>(this.children);
	}
}
