package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.MiOpt;

/**
 *
 * a branch is a component tied to (one or more) clumps, typically either workspace-branches or navigation-trees
 */
public interface MiBranch<C extends MiClump, S extends MiSheaf, B extends MiBranch<C, S, B>> extends Iterable<C> {

	/**
	 * Empty when this branch holds no clump of the given type.
	 */
	MiOpt<C> getClump(MeClumpType clumpType);

	void addClump(C clump);

	void setParentClump(C parentClump);

	void setParentSheaf(S sheaf);

	MiOpt<C> getParentClump();

	MiOpt<S> getParentSheaf();

	MiOpt<B> getParentBranch();

	/**
	 * Deprecated in favour of equalsTS, which only accepts a branch of the same type parameters.
	 */
	@Deprecated
	@Override
	boolean equals(Object other);

	@Override
	int hashCode();

	boolean equalsTS(MiBranch<C, S, B> other);

	Iterable<C> allSubClumps();

	Iterable<S> allSubSheaves();
}
