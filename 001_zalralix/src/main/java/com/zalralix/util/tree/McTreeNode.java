/*
 * Tree nodes with a fixed id and content, an optional parent and an ordered child list. A node
 * joins a parent through the three-argument constructor or through addChildNode; both append it at
 * the end.
 */
package com.zalralix.util.tree;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McTreeNode<N extends MiTreeNode<N, I, C>, I, C> implements MiTreeNode<N, I, C> {

	private static final long serialVersionUID = 1L;

	private final I id;
	private final C content;
	/**
	 * Not final, because a parent's addChildNode reassigns it on the child.
	 */
	private MiOpt<N> parent;
	private final MiList<N> children = McTypeSafe.createArrayList();

	public McTreeNode(final I id, final C content) {
		this.id = id;
		this.content = content;
		this.parent = McOpt.none();
	}

	/**
	 * Becomes the last child of the parent.
	 */
	@SuppressWarnings("unchecked")
	public McTreeNode(final I id, final C content, final N parent) {
		this.id = id;
		this.content = content;
		this.parent = McOpt.opt(parent);
		// The cast assumes the concrete class is N. The parent holds the node before any subclass
		// constructor body runs.
		parent.getChildNodes().add((N) this);
	}

	@Override
	public I getId() {
		return this.id;
	}

	@Override
	public C getContent() {
		return this.content;
	}

	@Override
	public MiOpt<N> getParentNode() {
		return this.parent;
	}

	@Override
	public MiList<N> getChildNodes() {
		return this.children;
	}

	@Override
	public int getChildNodeCount() {
		return this.children.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addChildNode(final N child) {
		this.children.add(child);
		// Only McTreeNode children get their parent set here; a child of another class keeps its
		// own. The child is not taken out of a former parent's list.
		if (child instanceof McTreeNode) {
			((McTreeNode<N, I, C>) child).parent = McOpt.opt((N) this);
		}
	}

	@Override
	public boolean isLeaf() {
		return this.children.isEmpty();
	}
}
