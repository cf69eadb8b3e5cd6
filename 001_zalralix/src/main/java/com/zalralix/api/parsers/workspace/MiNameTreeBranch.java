package com.zalralix.api.parsers.workspace;

import com.zalralix.util.McKeyTree;
import com.zalralix.util.typesafe.MiSet;

/**
 * The names a pane introduces; the branches of a workspace form a tree from which the name map is built.
 */
public interface MiNameTreeBranch<P> {

	void addAsChild(MiNameTreeBranch<P> branch);

	/** Adds this branch's names, qualified by the parent names, and those of its children. */
	void buildNameMap(MiSet<McKeyTree> parentNames, MiNamePaneMap<McKeyTree, P> nameMap);

	boolean isRoot();
}
