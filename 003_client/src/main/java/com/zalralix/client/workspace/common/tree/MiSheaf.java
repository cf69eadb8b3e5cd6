package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.typesafe.MiList;

import java.util.Iterator;

/**
 * In botany, a sheaf is a bundle of similar items, such as flowers or stalks of cereal.
 */
public interface MiSheaf<C extends MiClump, S extends MiSheaf, B extends MiBranch<C, S, B>> extends Iterable<B> {
	/**
	 * The sheaf's owner is fixed by getParentClump, which is not optional, unlike a branch's
	 * parent clump.
	 */
	void add(B branch);

	MiList<B> getAll();

	@Override
	Iterator<B> iterator();

	C getParentClump();
}
