/*
 * A tree that gives, as the tooltip of the row under the mouse, the text of that row's last path
 * node.
 */
package com.zalralix.widgets;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * A tree whose rows show their full text as tooltip.
 */
public class MJTree extends JTree {
	private static final long serialVersionUID = 1L;

	public MJTree(TreeModel model) {
		super(model);
		// A non-null tooltip text registers the tree with the tooltip manager, which then calls
		// the override below.
		setToolTipText("");
	}

	@Override
	public String getToolTipText(java.awt.event.MouseEvent event) {
		final javax.swing.tree.TreePath path = getPathForLocation(event.getX(), event.getY());
		// Outside any row, null suppresses the tooltip.
		return path != null ? String.valueOf(path.getLastPathComponent()) : null;
	}
}
