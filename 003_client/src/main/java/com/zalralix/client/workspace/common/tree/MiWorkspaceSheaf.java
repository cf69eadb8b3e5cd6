/*
 * Sheaf contract adding lookup of a contained branch by id, the tree's root branch and an indented
 * text dump.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.MiIdentifier;

public interface MiWorkspaceSheaf<P extends MiWorkspacePane, C extends MiWorkspaceClump, S extends MiWorkspaceSheaf, B extends MiWorkspaceBranch<?, C, S, B>> extends MiSheaf<C, S, B> {
	B get(MiIdentifier id);

	B getRootBranch();

	String toStringTree(int indentLevel);
}
