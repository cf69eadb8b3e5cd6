package com.zalralix.client.window.gui.local.menu;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A pattern filter for the menu tree: a leaf is shown when filterMatch accepts it, and a group
 * is shown when one of its children is.
 */
public abstract class McAbstractMenuFilter extends PatternFilter {

	protected abstract boolean filterMatch(Viewer viewer, Object element);

	@Override
	protected boolean isLeafMatch(final Viewer viewer, final Object element) {
		return filterMatch(viewer, element);
	}
}
