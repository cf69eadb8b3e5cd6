package com.zalralix.widgets.criteriaselector;

import com.zalralix.widgets.columnselector.MTreeNode;

/** Lets the user pick a field of a field tree. */
public interface MFieldSelector {
	/** @return the field picked, or null when the user cancelled */
	MTreeNode selectField(MTreeNode root, String title);
}
