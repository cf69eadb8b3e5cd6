package com.zalralix.util;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class MJTreeUtils {
	private MJTreeUtils() {
	}

	public interface MJDoToPath {
		void doToPath(TreePath path);
	}

	/**
	 * Calls doToPath for every path of the tree's model, parents before their children.
	 */
	public static void doToPath(JTree tree, MJDoToPath doToPath) {
		final TreeModel model = tree.getModel();
		final Object root = model.getRoot();
		if (root != null) {
			doToPath(model, new TreePath(root), doToPath);
		}
	}

	private static void doToPath(TreeModel model, TreePath path, MJDoToPath doToPath) {
		doToPath.doToPath(path);
		final Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			doToPath(model, path.pathByAddingChild(model.getChild(node, i)), doToPath);
		}
	}
}
