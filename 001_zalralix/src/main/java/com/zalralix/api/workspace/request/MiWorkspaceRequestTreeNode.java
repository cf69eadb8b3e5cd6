package com.zalralix.api.workspace.request;

import java.io.Serializable;

public interface MiWorkspaceRequestTreeNode extends Serializable {

	void addRequestTreeNode(MiWorkspaceRequestTreeNode child);

	/** The pane is an action pane bound to its parent. */
	boolean isBoundActionPane();

	MiWorkspaceRequestTree toTree();
}
