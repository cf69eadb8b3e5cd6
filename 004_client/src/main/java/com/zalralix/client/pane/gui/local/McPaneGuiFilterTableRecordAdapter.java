/*
 * Table row record for a filter pane. It keeps the base record's construction and answers each
 * tree query as a flat row, with no children and no parent.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilter;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

final class McPaneGuiFilterTableRecordAdapter extends McAbstractPaneGuiTableRecordAdapter {

	McPaneGuiFilterTableRecordAdapter(McPaneGuiCommonTableAdapter paneGuiAdapter, MiFilter paneState, int row) {
		super(paneGuiAdapter, paneState, row);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public MiTableWidgetRecord<?>[] getChildren() {
		// Returns an empty array rather than null, so callers can iterate it without a check.
		return new MiTableWidgetRecord[] {};
	}

	@Override
	public MiTableWidgetRecord<?> getParent() {
		return null; // no filter has parent
	}

}
