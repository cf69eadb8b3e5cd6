/*
 * Filter-type pane state used for a foreign key search. It holds an optional data handler and an
 * optional confirmation, and after data refreshes in the GUI it notifies the handler only when
 * both are set and the confirmation allows data handling. Table updates rebuild and sort, set the
 * current row from the model and flag the search row for focus. Selecting a record notifies the
 * workspace callback instead of compacting, and undo history is kept after data arrives.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.Platform;

final class McPaneStateForeignKeySearch extends McAbstractPaneStateFilter {

	/**
	 * Both start empty; setDataHandler and setDataConfirmation fill them, and removeDataHandler
	 * clears only the handler, leaving the confirmation in place.
	 */
	MiOpt<MiForeignKeySearchDataHandler> dataHandler = McOpt.<MiForeignKeySearchDataHandler> none();
	MiOpt<MiDataConfirmation> dataHandlerVerifier = McOpt.<MiDataConfirmation> none();

	McPaneStateForeignKeySearch(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
	}

	@Override
	void dispose() {
		super.dispose();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(MiZalralixPaneState4Gui.MiFilter.class) || adapter.equals(MiZalralixPaneState4Gui.MiFilter.class)) return this;
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	MiOpt<MePaneType> getPaneType() {
		return McOpt.opt(MePaneType.FILTER);
	}

	@Override
	public MiList<Integer> getRootRowIndexes() {
		// Rebuilt first so the returned root indexes match current data.
		getPaneSearchHandler().getTableSorter().rebuild();
		return getPaneSearchHandler().getTableSorter().getRootRowIndexes();
	}

	@Override
	public boolean isCompactable() {
		return true;
	}

	@Override
	public boolean navigateHasSideEffects() {
		return false;
	}

	public void selectRecordAndCompactFilter() {
		// Selecting a record signals the workspace callback that this search was invoked.
		getWsCallBack().invoked();
	}

	/**
	 * Dirty state is left unchanged when the pane mode changes.
	 */
	@Override
	void updateDirtyStateAfterPaneModeChange() {

	}

	void setDataHandler(MiForeignKeySearchDataHandler handler) {
		dataHandler = McOpt.opt(handler);
	}

	void setDataConfirmation(MiDataConfirmation dc) {
		dataHandlerVerifier = McOpt.opt(dc);
	}

	void removeDataHandler() {
		dataHandler = McOpt.<MiForeignKeySearchDataHandler> none();
	}

	@Override
	public void refreshDataInGui() {
		// In a full refresh the handler is notified after the GUI refresh; in a ranged refresh it
		// is notified before.
		super.refreshDataInGui();
		updateDataHandler();
	}

	@Override
	void updateTableDataStructures() {
		// Rows are rebuilt and sorted before the current row is set from the model, so the row
		// index maps into the new order.
		rebuildAndSort();
		setCurrentRowByModel();
		setFocusInSearchRowFlag(true);
	}

	private void updateDataHandler(){
		// Notification needs a handler, a confirmation and that confirmation's approval; if any
		// one is missing, dataReceived is skipped.
		if(dataHandler.isDefined() && dataHandlerVerifier.isDefined() && dataHandlerVerifier.get().isDataHandlingAllowed()){
			dataHandler.get().dataReceived();
		}
	}

	@Override
	void refreshDataInGui(MiPair<Integer, Integer> range) {
		updateDataHandler();
		super.refreshDataInGui(range);
	}

	@Override
	void clearUndoAfterReceivingData() { }

	@Override
	protected boolean isForeignKeySearchPane() {
		return true;
	}
}
