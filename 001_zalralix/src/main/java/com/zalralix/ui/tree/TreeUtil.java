package com.zalralix.ui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

/**
 * Tree helpers.
 */
public final class TreeUtil {

	private TreeUtil() {
	}

	/**
	 * Gives every item of the tree the height in pixels, through the tree's measure events.
	 */
	public static void setTreeItemHeight(final Tree tree, final int height) {
		final Listener measure = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				event.height = height;
			}
		};
		tree.addListener(SWT.MeasureItem, measure);
		tree.redraw();
	}
}
