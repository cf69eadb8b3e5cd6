/*
 * Keeps a sheaf's branches in the order they were added and ties each added branch back into the
 * tree. The parent clump is fixed when the sheaf is built. add passes that clump and this sheaf to
 * every branch it stores, which is what lets McBranch.getParentBranch climb through the clump.
 * getAll hands out copies, while iterator walks the stored list itself.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.McObject;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class McSheaf<C extends MiClump, S extends MiSheaf, B extends MiBranch<C, S, B>>
	extends McObject implements MiSheaf<C, S, B> {

	/** Branches in a sheaf */
	private final MiList<B> branches = McTypeSafe.convertList(new ArrayList<B>());

	private final C parentClump;

	//-----------------------------------------------------------------
	// ---------------------- PROTECTED -----------------------------------
	//-----------------------------------------------------------------

	protected McSheaf(C parentClump) {
		this.parentClump = parentClump;
	}

	protected abstract S getThisSheaf();

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	//-----------------------------------------------------------------

	//-----------------------------------------------------------------------------
	// ---------------------------- MiSheaf ----------------------------------------------
	//-----------------------------------------------------------------------------

	@Override
	public C getParentClump() {
		return this.parentClump;
	}

	@Override
	public void add(B branch) {
		// Null is refused with an error, unlike McBranch.addClump, which skips it.
		if (branch == null) {
			throw McError.create("Sheaf cannot contain null branches");
		}
		this.branches.add(branch);
		C parentClump = getParentClump();
		// Both parent links are overwritten on every add, so a branch added to a second sheaf
		// keeps only the later sheaf and clump.
		branch.setParentClump(parentClump);

		branch.setParentSheaf(getThisSheaf());
	}

	@Override
	public MiList<B> getAll() {
		// Returns a copy, so callers may change it without touching the sheaf;
		// McClump.makeBranchList collects branches through this copy.
		return McTypeSafe.convertList(new ArrayList<B>(this.branches));
	}

	@Override
	public Iterator<B> iterator() {
		return this.branches.iterator();
	}

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) ---------------------------------
	//-----------------------------------------------------------------

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Sheaf: [\n");
		for (B branch : branches) {
			sb.append('\t').append(branch.toString()).append('\n');
		}
		sb.append(']');
		return sb.toString();
	}
}
