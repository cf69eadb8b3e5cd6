/*
 * A record for one row of a pane table. Its tree queries pass the row index to the owning
 * McPaneGuiTableAdapter, so the parent and child relations are kept and resolved only in that
 * adapter.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

final class McPaneGuiTableRecordAdapter extends McAbstractPaneGuiTableRecordAdapter {

	McPaneGuiTableRecordAdapter(final McPaneGuiTableAdapter tableAdapter, final MiZalralixPaneState4Gui.MiTable paneState, final int rootRowIndex){
		super(tableAdapter, paneState, rootRowIndex);
	}

	@Override
	public MiTableWidgetRecord<?>[] getChildren() {
		return getPaneGuiAdapter().getChildren(getRowIndex());
	}

	@Override
	public MiTableWidgetRecord<?> getParent() {
		return getPaneGuiAdapter().getParent(getRowIndex());
	}

	@Override
	public boolean hasChildren() {
		return getPaneGuiAdapter().hasChildren(getRowIndex());
	}


}
