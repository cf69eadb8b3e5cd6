/*
 * Top branch contract adding pane and branch lookup by pane id and whole-tree listings; call
 * contentChanged after the tree changes so the listings are rebuilt.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.MiIdentifier;

import java.util.Collection;

public interface MiWorkspaceRoot<
	P extends MiWorkspacePane,
	C extends MiWorkspaceClump,
	S extends MiWorkspaceSheaf,
	B extends MiWorkspaceBranch<P, C, S, B>>
	extends
	MiWorkspaceBranch<P, C, S, B> {
	C getBaseClump();

	P lookupWorkspacePane(MiIdentifier paneId);

	B lookupBranch(MiIdentifier paneId);

	Collection<P> allWorkspacePanes();

	Iterable<B> allBranches();

	void contentChanged();
}
