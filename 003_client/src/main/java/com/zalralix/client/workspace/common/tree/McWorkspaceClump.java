/*
 * Adds a display name and tree printing to the clump and looks up branches by id in the default
 * sheaf. Being a root clump depends only on the type being Base, and the root branch is reached
 * through the branch that owns this clump. The type parameters here are ordered C, S, B, P, while
 * the workspace interfaces take P, C, S, B.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

public abstract class McWorkspaceClump<C extends MiWorkspaceClump<P, C, S, B>, S extends MiWorkspaceSheaf<P, C, S, B>, B extends MiWorkspaceBranch<P, C, S, B>, P extends MiWorkspacePane>
	extends McClump<C, S, B> implements MiWorkspaceClump<P, C, S, B> {

	/** The name of a clump used for UI representation. */
	private final MiKey name;

	public McWorkspaceClump(MiKey name, MeClumpType clumpType) {
		super(clumpType);
		this.name = name;
	}

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	//-----------------------------------------------------------------

	//-----------------------------------------------------------------------
	// -------------------------- MiWorkspaceClump ----------------------------------
	//-----------------------------------------------------------------------

	@Override
	public B getBranch(MiIdentifier id) {
		// Only sheaf 0 is searched, so branches held in other sheaves are not found by id here.
		return getDefaultSheaf().get(id);
	}

	//---------------------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) -------------------------------------
	//---------------------------------------------------------------------------

	@Override
	public String toString() {
		return toStringTree();
	}

	private String toStringName() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Component Clump (");
		sb.append(getName());
		sb.append("): ");
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public boolean isRootClump() {
		if (this.clumpType == MeClumpType.Base) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public B getRootBranch() {
		// Requires the parent branch to be set, so the clump must already have been added to a
		// branch.
		return getParentBranch().get().getRootBranch();
	}

	private String toStringTree() {
		return toStringTree(0);
	}

	private String toStringTreeRoot() {
		return getRootBranch().toStringWorkspaceTree(0);
	}

	@Override
	public String toStringTree(int indentLevel) {
		final StringBuilder sb = new StringBuilder();
		// A Detached clump with no branches prints nothing, neither itself nor its sheaves; any
		// other clump prints its own line, then its sheaves one level deeper.
		if (this.getType() != MeClumpType.Detached || !this.getBranches().isEmpty()) {
			for (int i = 0;i < 2 * indentLevel;i++) {
				sb.append(" ");
			}
			sb.append("Clump [");
			sb.append(this.getName().asString());
			sb.append("] - ");
			sb.append(getType());
			sb.append("\n");
			for (S sheaf : this.sheaves) {
				sb.append(sheaf.toStringTree(indentLevel + 1));
			}
		}
		return sb.toString();
	}
}
