/*
 * Clump contract adding a name, lookup of a branch by pane id, root checks and an indented text
 * dump.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

public interface MiWorkspaceClump<P extends MiWorkspacePane, C extends MiWorkspaceClump<P, C, S, B>, S extends MiWorkspaceSheaf<P, C, S, B>, B extends MiWorkspaceBranch<P, C, S, B>> extends MiClump<C, S, B> {
	B getBranch(MiIdentifier paneId);

	MiKey getName();

	boolean isRootClump();

	B getRootBranch();

	String toStringTree(int indentLevel);
}
