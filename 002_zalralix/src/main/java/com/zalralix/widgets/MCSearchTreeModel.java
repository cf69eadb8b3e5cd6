package com.zalralix.widgets;

import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model that shows the nodes of a full tree whose text contains the search text, with the
 * groups that lead to them. An empty search shows the whole tree.
 */
public class MCSearchTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	/** A tree node that can copy itself without its children. */
	public static class MCClonableTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;

		public MCClonableTreeNode() {
			super();
		}

		public MCClonableTreeNode(Object userObject) {
			super(userObject);
		}
	}

	private final MCClonableTreeNode fullRoot;
	private String searchText = "";

	public MCSearchTreeModel(MCClonableTreeNode root) {
		super(root);
		this.fullRoot = root;
	}

	private MCClonableTreeNode filter(MCClonableTreeNode node) {
		MCClonableTreeNode copy = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			final MCClonableTreeNode childCopy = filter((MCClonableTreeNode)node.getChildAt(i));
			if (childCopy != null) {
				if (copy == null) copy = (MCClonableTreeNode)node.clone();
				copy.add(childCopy);
			}
		}
		if (copy == null && (node == fullRoot || String.valueOf(node).toLowerCase(Locale.ROOT).contains(searchText))) {
			copy = (MCClonableTreeNode)node.clone();
		}
		return copy;
	}
}
