/*
 * Feeds a JFace tree viewer from MiTree and MiTreeNode objects. The viewer input must be a MiTree,
 * whose single root node becomes the only top-level element. Children, parent and whether a node
 * has children are then read from each node. Elements of any other type have no children and no
 * parent, and every input change refreshes the viewer.
 */
package com.zalralix.client.layer.gui;

import com.zalralix.util.MiOpt;
import com.zalralix.util.tree.MiTree;
import com.zalralix.util.tree.MiTreeNode;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class McTreeContentProvider implements ITreeContentProvider {

	final MiTree tree;

	public McTreeContentProvider(final MiTree tree) {
		this.tree = tree;
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		MiTreeNode[] treeNodes = new MiTreeNode[0];
		if(parentElement instanceof MiTreeNode) {
			final MiTreeNode treeNode = (MiTreeNode) parentElement;
			return treeNode.getChildNodes().toArray(treeNodes);
		}
		return treeNodes;
	}

	@Override
	public Object getParent(final Object element) {
		if(element instanceof MiTreeNode) {
			final MiTreeNode treeNode = (MiTreeNode) element;
			final MiOpt<MiTreeNode> parent = treeNode.getParentNode();
			if(parent.isDefined()) {
				return parent.get();
			}
			// A root node has no parent node, so null is returned, which JFace reads as no known
			// parent.
			return null;
		}
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		if(element instanceof MiTreeNode) {
			final MiTreeNode treeNode = (MiTreeNode) element;
			return !treeNode.isLeaf();
		}
		return false;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		final MiList<Object> rootNodes = McTypeSafe.createArrayList();
		// Any other input, including null, gives an empty array, so the viewer shows nothing.
		if(inputElement instanceof MiTree) {
			final MiTree inputTree = (MiTree) inputElement;
			rootNodes.add(inputTree.getNode());
		}
		final Object[] resultArrayType = new Object[0];
		return rootNodes.toArray(resultArrayType);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		viewer.refresh();
	}
}
