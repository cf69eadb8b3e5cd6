/*
 * Holds the root node of a tree of self-typed nodes; the tree is reached through it.
 */
package com.zalralix.util.tree;

public class McTree<N extends MiTreeNode<N, I, C>, I, C> implements MiTree<N, I, C> {

	private static final long serialVersionUID = 1L;

	private final N root;

	public McTree(final N root) {
		this.root = root;
	}

	@Override
	public N getNode() {
		return this.root;
	}
}
