/*
 * Table model for a pane's totals rows: a flat list with no filter, no empty-table message and no
 * tree. Its records are McPaneGuiTotalRecordAdapter instances, and a request for a regular record
 * throws. The tree queries answer false or null.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

public class McPaneGuiTableTotalsAdapter extends McPaneGuiCommonTableAdapter {

	private final MiZalralixPaneState4Gui.MiTable paneState;

	public McPaneGuiTableTotalsAdapter(final MiZalralixPaneState4Gui.MiTable paneState) {
		super(paneState);
		this.paneState = paneState;
	}

	@Override
	public boolean isFilter() {
		return false;
	}

	@Override
	public boolean showEmptyTableMessage() {
		return false;
	}

	@Override
	public boolean isTotals() {
		return true;
	}

	@Override
	public boolean isTree() {
		return false;
	}

	@Override
    public MiMap<MiTableCell, Integer> getCellsColumnSpan() {
		// Gives the title cell of each totals row a column span, so the title covers several
		// columns. Example: a span of 3, a known first visible column and two records give two map
		// entries, each with the value 3. A span of zero or less, or no visible column, gives an
		// empty map.
		final int totalsTitleColumnSpan = paneState.getTotalsTitleColumnSpan();
		if(totalsTitleColumnSpan>0){
			final MiOpt<MiIdentifier> firstVisibleColumnId = paneState.getFirstVisibleColumnId();
			if(firstVisibleColumnId.isDefined()){
				final MiMap<MiTableCell, Integer> titleCellsColumnSpan = McTypeSafe.createHashMap();
				for(final MiTableWidgetRecord record : this.getRecords()){
					final MiIdentifier rowId = record.getRowId().getId();
					final MiTableCell totalTitleCell = new McCell(rowId, firstVisibleColumnId.get());
					titleCellsColumnSpan.put(totalTitleCell, totalsTitleColumnSpan);
				}
				return titleCellsColumnSpan;
			}
		}
		return McTypeSafe.emptyMap();
	};

	@Override
	boolean hasChildren(final int index) {
		return false;
	}

	/**
	 * Returns null instead of an empty array, unlike McPaneGuiTableAdapter, so callers must check
	 * for null.
	 */
	@Override
	MiTableWidgetRecord<?>[] getChildren(final int index) {
		return null;
	}

	@Override
	MiTableWidgetRecord<?> getParent(final int index) {
		return null;
	}

	@Override
	MiTableWidgetRecord createGuiTableRecord(final int row) {
		throw McError.createNotSupported();
	}


	@Override
	MiTableWidgetRecord createGuiTotalRecord(final int row) {
		return new McPaneGuiTotalRecordAdapter(paneState, row);
	}

}
