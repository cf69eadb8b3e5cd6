/*
 * A workspace clump preset to the Empty type and named after that enum constant, whose tree text
 * is prefixed with "Empty Clump: ". McBranch and McWorkspaceBranch refuse the Empty type in
 * addClump and getClump, so such a clump cannot be stored in either.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.McKey;

public abstract class McWorkspaceEmptyClump<C extends MiWorkspaceClump<P, C, S, B>, S extends MiWorkspaceSheaf<P, C, S, B>, B extends MiWorkspaceBranch<P, C, S, B>, P extends MiWorkspacePane> extends McWorkspaceClump<C, S, B, P>
	implements MiWorkspaceClump<P, C, S, B> {

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	//-----------------------------------------------------------------

	public McWorkspaceEmptyClump() {
		super(McKey.key(MeClumpType.Empty.name()), MeClumpType.Empty);
	}

	//---------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) -----------------------------------
	//---------------------------------------------------------------

	@Override
	public String toString() {
		return new StringBuilder("Empty Clump: ").append(super.toString()).toString();
	}
}
