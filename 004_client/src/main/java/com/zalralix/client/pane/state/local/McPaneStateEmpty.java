/*
 * Stands in as the pane state for a pane that shows no data, so the shared pane-state machinery
 * can run against it. Most GUI, focus, sorting, filter and row hooks are overridden as no-ops.
 * Operations that only make sense with rows, totals, search rows, activated links or layout fields
 * throw an McError instead, so a misrouted call fails loudly. It reports itself as neither card
 * nor filter and has no pane type.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.eclipse.core.runtime.Platform;

public class McPaneStateEmpty extends McPaneStateZalralix implements MiZalralixPaneState4Gui.MiEmpty {

	McPaneStateEmpty(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Adapter lookups for this class or the empty-pane interface return this instance; any
		// other type goes to the Eclipse platform adapter manager.
		if (adapter.equals(McPaneStateEmpty.class) || adapter.equals(MiZalralixPaneState4Gui.MiEmpty.class)) return this;
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public void requestFocus() {}

	/**
	 * These filter navigation methods are empty, as there is no search row, filter page or record
	 * to act on.
	 */
	public void toggleFilterSearchRowFocus() {}

	public void nextFilterPage() {}

	public void previousFilterPage() {}

	public void selectRecordAndCompactFilter() {}

	/**
	 * Restriction, filter option, sort column, row limit and sorting updates are ignored, since
	 * there is no table to refresh.
	 */
	@Override
	void restrictionUpdated() {
	}

	@Override
	void filterOptionChanged() {
	}

	@Override
	void sortColumnUpdated() {
	}

	@Override
	void rowLimitChanged() {
	}

	@Override
	void updateSortingIfNecessary() {
	}

	@Override
	public void requestFocusToField(MiPaneFieldState field) {
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValue(MiPaneFieldState field, MiGuiValue<?> value, int row) {
	}

	@Override
	void repaintCurrentRowInGui() {
	}

	@Override
	public void currentRowChanged(boolean clearUndoHistory) {
	}

	@Override
	public void startCellEditor() {
	}

	@Override
	public void applyLink(MiPaneLink paneLink) {
	}

	@Override
	protected void applyLayoutType(MiWorkspace.MeLayoutType mode, boolean requestFocusWhenNormal) {
	}

	@Override
	public void completeBuild() {
	}

	@Override
	void addLayoutField(MiPaneFieldState fieldState) {
		// Adding a layout field is an error rather than a no-op, because this pane holds no
		// fields; the message names the pane.
		throw McError.create("Empty-pane: " + getName() + " cannot have any layout-fields added");
	}

	@Override
	public boolean isCard() {
		return false;
	}

	@Override
	MiOpt<MePaneType> getPaneType() {
		// Callers that check getPaneType receive an empty option for this state.
		return McOpt.<MePaneType> none();
	}

	@Override
	void requestFocusAfterInitialize() {
		// Initial focus must not be requested for this state; calling it throws.
		throw McError.create("This method should not be called for an empty pane.");
	}

	@Override
	public MiOpt<MiModelIndex> translateSortedRowToModelRow(int row) {
		// Row translation in both directions throws, since there are no sorted or model rows;
		// callers must not route row lookups here.
		throw McError.create("This method should not be called for an empty pane.");
	}

	@Override
	public MiOpt<Integer> translateModelRowToSortedRow(MiOpt<MiModelIndex> modelIndex) {
		throw McError.create("This method should not be called for an empty pane.");
	}

	/**
	 * Current-row, read-only and data refresh hooks do nothing, so responses arriving for this
	 * pane leave the GUI unchanged.
	 */
	@Override
	void setCurrentRowByModel() {
	}

	@Override
	void updateReadOnlyStateInGui() {
	}

	@Override
	void updateDataInGui(MiPaneModel4State.MiResponseType responseType) {
	}

	@Override
	public void refreshDataInGui() {
	}

	@Override
	public void searchRowIsUpdated(MiPaneFieldState field, MiRestrictionGuiValue<?> restrictionValue) {
		// Search-row edits throw, and so does linkActivated below, while applyLink above only does
		// nothing.
		throw McError.create("This method should not be called for an empty pane.");
	}

	@Override
	public void linkActivated(MiAction action, MiOpt<Integer> sortedRowIndex) {
		throw McError.create("This method should not be called for an empty pane.");
	}

	@Override
	void cancelEditing() {
	}

	@Override
	void updateCurrentRowInGui() {
	}

	@Override
	public void setInitRow(boolean doAddLine) {
	}

	/**
	 * Waiting-mode changes have no pane-specific part here.
	 */
	@Override
	void setReadyWaitingModeTypeSpecific() {
	}

	@Override
	void setWaitingModeTypeSpecific() {
	}

	@Override
	void selectTextInFocusedField() {
	}

	@Override
	void refreshTableCellEditor() {
	}

	@Override
	void focusSearchRow() {
	}

	@Override
	void storeInMetadata(MiFilterOption filterOption) {
	}

	@Override
	public boolean isFilter() {
		return false;
	}

	/**
	 * Setting the current row locally is ignored whatever the index or column.
	 */
	@Override
	void setCurrentRowLocally(int rowIndex, MiOpt<MiPaneFieldState> column) {

	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(int row, MiIdentifier fieldId) {
		// Both total-cell lookups, by row or by total name, throw.
		throw McError.create("This method should not be called for an empty pane.");
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(MiKey totalName, MiIdentifier fieldId) {
		throw McError.create("This method should not be called for an empty pane.");
	}
}
