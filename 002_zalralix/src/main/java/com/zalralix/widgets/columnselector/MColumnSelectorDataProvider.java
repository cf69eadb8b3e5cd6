package com.zalralix.widgets.columnselector;

/**
 * What the column selector shows: the field tree, the columns selected at start and the layout
 * choices.
 */
public interface MColumnSelectorDataProvider {
	MTreeNode getRootNode();

	/** @return the selected columns, or null when none are selected */
	MSelectedColumn[] getSelectedColumns();

	Object[] getAlignmentTypes();

	Object[] getWidthTypes();

	MReportLayout getReportLayout();

	String getReportTitle();
}
