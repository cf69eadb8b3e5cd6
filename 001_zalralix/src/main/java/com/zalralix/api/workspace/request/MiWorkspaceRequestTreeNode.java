/*
 * A pane node of a workspace request that takes child nodes and converts to the whole tree.
 */
package com.zalralix.api.workspace.request;

import java.io.Serializable;

public interface MiWorkspaceRequestTreeNode extends Serializable {

	void addRequestTreeNode(MiWorkspaceRequestTreeNode child);

	boolean isBoundActionPane();

	MiWorkspaceRequestTree toTree();
}
