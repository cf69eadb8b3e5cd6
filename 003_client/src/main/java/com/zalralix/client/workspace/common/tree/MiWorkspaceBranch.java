/*
 * Branch contract adding a name, an id and one workspace pane, plus root detection and an indented
 * text dump of the subtree.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

public interface MiWorkspaceBranch<P extends MiWorkspacePane, C extends MiWorkspaceClump, S extends MiWorkspaceSheaf, B extends MiWorkspaceBranch<P, C, S, B>> extends MiBranch<C, S, B> {
	MiKey getName();

	MiIdentifier getId();

	P getWorkspacePane();

	boolean isRoot();

	B getRootBranch();

	String toStringWorkspaceTree(int indentLevel);
}
