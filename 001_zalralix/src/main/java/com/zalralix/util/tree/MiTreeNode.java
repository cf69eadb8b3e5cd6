package com.zalralix.util.tree;

import java.io.Serializable;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * A node with an id, a content and ordered children.
 */
public interface MiTreeNode<N extends MiTreeNode<N, I, C>, I, C> extends Serializable {

	I getId();

	C getContent();

	MiOpt<N> getParentNode();

	MiList<N> getChildNodes();

	int getChildNodeCount();

	/**
	 * Adds the node as the last child; it gets this node as its parent.
	 */
	void addChildNode(N child);

	boolean isLeaf();
}
