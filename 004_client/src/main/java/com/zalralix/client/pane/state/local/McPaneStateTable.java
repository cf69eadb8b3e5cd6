/*
 * A table pane state that hands all sorting to the table sorter held by the pane's search handler,
 * and answers adapter lookups for itself before falling back to the Eclipse adapter manager.
 * Changing the sort column is the only operation here that does more than call the sorter: it also
 * re-evaluates layout, tells the workspace the pane mode changed, redraws the columns and restarts
 * the cell editor. The pane reports itself as a table that is not a filter, and it offers no sort
 * reversal.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.table.MeTableParts;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateTable extends McPaneStateCommonTable implements MiZalralixPaneState4Gui.MiTable, MiPaneStateZalralix.MiFieldBuilder {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateTable.class);

	McPaneStateTable(final MiKey name, final MiZalralixPaneModel4State paneModel, final MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
	}

	@Override
	void rebuildAndSort() {
		getPaneSearchHandler().getTableSorter().rebuildAndSort();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(final Class adapter) {
		// Requests for this class or the GUI table interface get this object directly. Any other
		// type goes to the platform adapter manager, which returns null when no adapter is
		// registered.
		if(adapter.equals(McPaneStateTable.class) || adapter.equals(MiZalralixPaneState4Gui.MiTable.class)) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	void focusSearchRow() {
		setFocusInSearchRowFlag(false);
	}

	@Override
	MiOpt<MePaneType> getPaneType() {
		return McOpt.opt(MePaneType.TABLE);
	}

	@Override
	public MiList<Integer> getRootRowIndexes() {
		// The sorter is rebuilt before the index list is read, so callers get row indexes ordered
		// for the current data and sort column rather than an earlier order.
		getPaneSearchHandler().getTableSorter().rebuildAndSort();
		return getPaneSearchHandler().getTableSorter().getRootRowIndexes();
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return getPaneSearchHandler().getTableSorter().getSortOrder();
	}

	@Override
	public void setSortColumn(final MiIdentifier columnName) {
		// Sorting goes ahead when the column has no field state, or when its field state is
		// filterable. A defined field that is not filterable leaves the sort as it is and fires
		// none of the GUI updates below.
		if(!getFieldState(columnName).isDefined() || (getFieldState(columnName).isDefined() && getFieldState(columnName).get().isFilterable())) {
			if(logger.isDebugEnabled()) {
				logger.debug("Pane '{}' performs sorting.", getTitle().asString());
			}
			// The sorter is called with the flags false and true. resetSorting differs only in the
			// first flag, which it passes as true.
			getPaneSearchHandler().getTableSorter().setSortColumn(columnName, false, true);
			// The sorter changes first; only then is layout re-evaluated, the workspace notified,
			// the column parts of all rows redrawn and the cell editor restarted.
			reEvaluateLayout();
			getWsCallBack().paneModeChanged();
			getPaneGuiTableCallback().allRowsChanged(MeTableParts.COLUMNS);
			getPaneGuiTableCallback().startCellEditor();
		}
	}

	@Override
	public void resetSorting() {
		// The default order is restored by sorting on the field given by getRowIndexFieldId.
		getPaneSearchHandler().getTableSorter().setSortColumn(getRowIndexFieldId(), true, true);
	}

	@Override
	public boolean canRevertSorting() {
		return false;
	}

	@Override
	void updateSortColumnAfterLayoutChange() {
		getPaneSearchHandler().getTableSorter().updateSortColumnAfterLayoutChange();
	}

	public void nextFilterPage() {
	}

	public void previousFilterPage() {
	}

	public void selectRecordAndCompactFilter() {
	}

	@Override
	public boolean isFilter() {
		return false;
	}

	@Override
	void filterOptionChanged() {

	}

	@Override
	protected void applyLayoutType(final MiWorkspace.MeLayoutType mode, final boolean requestFocusWhenNormal) {

	}

	@Override
	void storeInMetadata(final MiFilterOption filterOption) {

	}


}
