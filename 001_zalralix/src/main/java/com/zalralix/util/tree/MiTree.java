/*
 * Gives access to a serializable tree through its root node.
 */
package com.zalralix.util.tree;

import java.io.Serializable;

/**
 * N is bound to itself, so parents and children share the node type.
 */
public interface MiTree<N extends MiTreeNode<N, I, C>, I, C> extends Serializable {

	/**
	 * The root.
	 */
	N getNode();
}
