/*
 * Specialises the branch for the workspace tree by binding it to exactly one workspace pane, which
 * supplies its id and name. It also bars Base as well as Empty clumps. setWorkspacePane may be
 * called only once and links the pane back to this branch. The root is found by climbing parent
 * clump and parent branch links until a branch reports isRoot, and since isRoot is false here, the
 * climb stops only at a subclass that returns true. Text output is an indented tree of branches,
 * clumps and sheaves.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.EnumSet;

public abstract class McWorkspaceBranch<P extends MiWorkspacePane, C extends MiWorkspaceClump<P, C, S, B>, S extends MiWorkspaceSheaf<P, C, S, B>, B extends MiWorkspaceBranch<P, C, S, B>> extends McBranch<C, S, B> implements MiWorkspaceBranch<P, C, S, B> {

	/**
	 * Empty is already barred by McBranch; Base is added so that no workspace branch holds a Base
	 * clump.
	 */
	private static final EnumSet<MeClumpType> DISALLOWED_CLUMP_TYPES = EnumSet.of(MeClumpType.Empty, MeClumpType.Base);

	// ------------------------------------------------------------------
	// ---------------------- ATTRIBUTES -----------------------------------
	// ------------------------------------------------------------------

	protected MiOpt<P> optPane = McOpt.none();

	// ------------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	// ------------------------------------------------------------------

	// ----------------------------------------------------------------------
	// ---------------------- McWorkspaceBranch ------------------------------
	// ----------------------------------------------------------------------

	@Override
	protected boolean isClumpTypeAllowed(MeClumpType clumpType) {
		return super.isClumpTypeAllowed(clumpType) && !DISALLOWED_CLUMP_TYPES.contains(clumpType);
	}

	//-----------------------------------------------------------------
	// ---------------------- MiWorkspaceBranch ---------------------------------
	//-----------------------------------------------------------------

	@Override
	public MiIdentifier getId() {
		// Goes through getWorkspacePane, so it throws when no pane has been set; getName behaves
		// the same way.
		return getWorkspacePane().getId();
	}

	@Override
	public P getWorkspacePane() {
		if (optPane.isNone()) {
			throw McError.create("Workspace pane is not defined for branch: " + getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this)));
		}
		return optPane.get();
	}

	public void setWorkspacePane(P component) {
		if (optPane.isDefined()) {
			throw McError.create("Component cannot be overridden: " + component + '\n' + "Attempt in component branch: " + this);
		}
		// The pane must be assigned before setParentBranch, because the pane checks that this
		// branch already returns it from getWorkspacePane and throws otherwise.
		optPane = McOpt.opt(component);
		optPane.get().setParentBranch(this);
	}

	//---------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) -----------------------------------
	//---------------------------------------------------------------

	@Override
	public String toString() {
		return toStringTree();
	}

	private String toStringVerbose() {
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Component Branch\n");
		sb.append("rootComponent = ");
		if (optPane.isDefined()) {
			sb.append(optPane.get());
		}
		sb.append('\n').append(super.toString());
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addClump(C clump) {
		super.addClump(clump);
		clump.setParentBranch(this.getThisBranch());
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public MiKey getName() {
		return getWorkspacePane().getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public B getRootBranch() {
		if (isRoot()) {
			return getThisBranch();
		}
		// Each step moves one branch up, and this needs the parent clump and that clump's parent
		// branch to be defined at every level below the root.
		return getParentClump().get().getParentBranch().get().getRootBranch();
	}

	private String toStringTree() {
		return toStringWorkspaceTree(0);
	}

	private String toStringTreeRoot() {
		return getRootBranch().toStringWorkspaceTree(0);
	}

	@Override
	public String toStringWorkspaceTree(int indentLevel) {
		final StringBuilder sb = new StringBuilder();
		// Indents two spaces per level: level 2 gives four spaces before the branch name, and its
		// clumps are then written at level 3.
		for (int i = 0;i < 2 * indentLevel;i++) {
			sb.append(" ");
		}
		sb.append("Branch [");
		sb.append(this.getName().asString());
		sb.append("]\n");
		for (C clump : allSubClumps()) {
			sb.append(clump.toStringTree(indentLevel + 1));
		}
		return sb.toString();
	}
}
