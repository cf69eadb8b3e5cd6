/*
 * Sorting state for panes sorted on the server. It keeps the current column name and GUI sort
 * order from the common sorter and turns them into an optional server sort order. Choosing the row
 * index field restores the pane's initial sort order if one is defined, otherwise it clears the
 * column. Sorting on the row index field yields no server order.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

final class McPaneStateServerSortHandler extends McCommonTableSorter {

	McPaneStateServerSortHandler(final McPaneStateZalralix paneState) {
		super(paneState);
	}

	void updateSortOrderAndColumn(final MiIdentifier newSortColumnId) {
		final McPaneStateZalralix paneState = getPaneState();
		if ( paneState.getRowIndexFieldId().equalsTS(newSortColumnId) ) {
			// Sort based on initial sort-order and column name
			if ( paneState.getInitialSortOrder().isDefined() ) {
				this.currentSortColumnName = paneState.getInitialSortOrder().get().getColumnName();
				setSortOrder(convertToGuiSortOrder(paneState.getInitialSortOrder().get().getSortType()));
			} else {
				this.currentSortColumnName = McKey.undefined();
				updateSortOrder(true);
			}
		} else {
			final MiOpt<MiPaneFieldState> fieldState = paneState.getFieldState(newSortColumnId);
			if ( fieldState.isDefined() ) {
				final MiKey newSortColumnName = fieldState.get().getModelName();
				// updateSortOrder learns whether a different column was chosen (true) or the same
				// one clicked again (false). The name is stored afterwards so the comparison uses
				// the old one. Columns without field state leave the sort unchanged.
				updateSortOrder(!this.currentSortColumnName.equalsTS(newSortColumnName));
				this.currentSortColumnName = newSortColumnName;
			}
		}
		storeSortingMetadata();
	}

	MiKey getNextNonAutomaticSortColumn(final MiIdentifier newSortColumnId) {
		// Server sorting never picks a next column, so this always returns undefined.
		return McKey.undefined();
	}

	void setSortOrderAndColumn(final MeTableSortOrder sortOrder, final MiKey columnName) {
		setSortOrder(sortOrder);
		this.currentSortColumnName = columnName;
	}

	MeTableSortOrder getGuiSortOrder() {
		return getSortOrder();
	}

	MiOpt<McSortOrder> getServerSortOrder() {
		// No server sort order is sent while the pane's sort column is the row index field.
		return isSortedOnRowHeaderColumn() ?
				McOpt.<McSortOrder>none() :
				McOpt.opt(new McSortOrder(this.currentSortColumnName, convertToServerSortOrder(getSortOrder())));
	}

	private boolean isSortedOnRowHeaderColumn() {
		final McPaneStateZalralix paneState = getPaneState();
		return paneState.getSortColumn().equalsTS(paneState.getRowIndexFieldId());
	}

	/**
	 * Counts as default when it matches the initial sort order's column and GUI order, or, with no
	 * initial order, when sorted on the row index field.
	 */
	boolean isDefaultServerSorting() {
		final MiOpt<McSortOrder> initialSortOrderPtr = getPaneState().getInitialSortOrder();
		if ( initialSortOrderPtr.isDefined() ) {
			return isSortedOnPredefinedSortOrder(initialSortOrderPtr.get());
		} else {
			return isSortedOnRowHeaderColumn();
		}
	}

	private boolean isSortedOnPredefinedSortOrder(final McSortOrder initialSortOrder) {
		if ( this.currentSortColumnName.equalsTS(initialSortOrder.getColumnName()) && this.currentSortOrder == convertToGuiSortOrder(initialSortOrder.getSortType()) ) { return true; }
		return false;
	}

}
