package com.zalralix.widgets.columnselector;

/**
 * One column of the report: its field node, whether it is subtotalled and its layout.
 */
public interface MSelectedColumn {
	boolean getSubtotal();

	MTreeNode getTreeNode();

	MColumnLayout getColumnLayout();
}
