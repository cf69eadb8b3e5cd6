/*
 * Makes every hook descend, so starting at any node walks its whole subtree depth-first; an
 * override that does not call super stops descent below that node.
 */
package com.zalralix.client.workspace.common.tree;

public abstract class McTreeTraverserAdapter<C extends MiClump<C, S, B>, S extends MiSheaf<C, S, B>, B extends MiBranch<C, S, B>> extends McTreeTraverser<C, S, B> {

	@Override
	protected void handleClump(C clump) {
		traverseClump(clump);
	}

	@Override
	protected void handleSheaf(S sheaf) {
		traverseSheaf(sheaf);
	}

	@Override
	protected void handleBranch(B branch) {
		traverseBranch(branch);
	}
}
