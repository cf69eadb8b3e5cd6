/*
 * Contract for a node that holds sheaves, each holding branches, and links up to a parent branch
 * and parent clump; equality goes through equalsTS, with equals marked deprecated.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiClump<C extends MiClump, S extends MiSheaf, B extends MiBranch<C, S, B>> extends Iterable<S> {
	MeClumpType getType();

	void add(S sheaf);

	MiList<B> getBranches();

	MiList<S> getSheaves();

	Iterable<B> branchIterable();

	Iterable<S> sheafIterable();

	S getSheafAt(int i);

	S getDefaultSheaf();

	MiOpt<C> getParentClump();

	int getNumberOfSheaves();

	void setParentBranch(B parentBranch);

	MiOpt<B> getParentBranch();

	boolean equalsTS(C other);

	@Deprecated
	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();
}
