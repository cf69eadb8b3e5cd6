/*
 * Visitor callbacks, one for each node kind: clump, sheaf and branch.
 */
package com.zalralix.client.workspace.common.tree;

public interface MiGenericTreeTraverser<C, S, B> {
	void traverseClump(C clump);

	void traverseSheaf(S sheaf);

	void traverseBranch(B branch);
}
