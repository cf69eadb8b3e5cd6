package com.zalralix.widgets.columnselector;

public interface MColumnSelectorListener {
	/** @param selection the columns now selected, or null when none are */
	void columnSelectionChanged(MSelectedColumn[] selection);
}
