/*
 * Visits only the direct children of one node, handing each to a hook: a clump's sheaves, a
 * sheaf's branches and a branch's clumps. Whether to go deeper is up to the hooks.
 */
package com.zalralix.client.workspace.common.tree;

public abstract class McTreeTraverser<C extends MiClump<C, S, B>, S extends MiSheaf<C, S, B>, B extends MiBranch<C, S, B>> implements MiGenericTreeTraverser<C, S, B> {

	protected abstract void handleClump(C clump);
	protected abstract void handleSheaf(S sheaf);
	protected abstract void handleBranch(B branch);

	@Override
	public final void traverseClump(C clump) {
		for (S sheaf : clump) {
			handleSheaf(sheaf);
		}
	}

	@Override
	public final void traverseSheaf(S sheaf) {
		for (B branch : sheaf) {
			handleBranch(branch);
		}
	}

	@Override
	public final void traverseBranch(B branch) {
		for (C clump : branch) {
			handleClump(clump);
		}
	}

}
