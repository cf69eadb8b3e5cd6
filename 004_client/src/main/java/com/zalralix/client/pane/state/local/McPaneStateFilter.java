/*
 * Pane state for a filter pane, typed as FILTER. Root row indexes are read only after the search
 * handler's table sorter is rebuilt, and resetting sorting sorts by the row-index field. Selecting
 * a record compacts the filter layout, and navigating is declared free of side effects.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.Platform;

final class McPaneStateFilter extends McAbstractPaneStateFilter {

	McPaneStateFilter(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
	}

	@Override
	MiOpt<MePaneType> getPaneType() {
		return McOpt.opt(MePaneType.FILTER);
	}

	@Override
	public MiList<Integer> getRootRowIndexes() {
		// The sorter is rebuilt first so the returned root indexes match current data rather than
		// an older sort.
		getPaneSearchHandler().getTableSorter().rebuild();
		return getPaneSearchHandler().getTableSorter().getRootRowIndexes();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(MiZalralixPaneState4Gui.MiFilter.class) || adapter.equals(McPaneStateFilter.class)) return this;
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public void selectRecordAndCompactFilter() {
		// Selecting a record switches this pane to the COMPACTED layout type.
		requestLayoutType(MiWorkspace.MeLayoutType.COMPACTED, true);
	}

	@Override
	public boolean navigateHasSideEffects() {
		return false;
	}

	@Override
	public void resetSorting() {
		// Resetting sorts by the row-index field id instead of any user-chosen column.
		getPaneSearchHandler().getTableSorter().setSortColumn(getRowIndexFieldId(), true, true);
	}

}
