/*
 * Passes table events from the pane state on to GUI table callbacks, held in two weak-reference
 * wrappers: one for the main table and one for the totals table. Each forwarding method reads its
 * wrapper and calls through only when the result is defined, so events with no registered receiver
 * are dropped. Most events reach only the main callback. rowsChanged reaches both, allRowsChanged
 * is routed by the MeTableParts value, and the focus methods notify the pane-level callback
 * manager before the main callback. Registering a main callback at once pushes the current cell to
 * it, so a newly attached GUI starts in step with the table.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.table.MeTableParts;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCommonTable;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;

final class McPaneStateGuiTableCallbackManager implements MiCommonTable.MiCallback {

	private final McPaneStateGuiCallbackManager paneStateCallbackManager;
	/**
	 * Receives every event this class forwards, except the totals-only part of allRowsChanged.
	 */
	private MiWeakReference<MiCommonTable.MiCallback> callbackRef = McWeakReference.NULL();
	/**
	 * Receives only allRowsChanged (for ALL or TOTALS) and rowsChanged.
	 */
	private MiWeakReference<MiCommonTable.MiCallback> totalsCallbackRef = McWeakReference.NULL();

	McPaneStateGuiTableCallbackManager(final McPaneStateGuiCallbackManager paneStateCallbackManager) {
		this.paneStateCallbackManager = paneStateCallbackManager;
	}

	void registerCallback(final MiCommonTable.MiCallback callback) {
		this.callbackRef = McWeakReference.create(callback);
		// Goes through currentCellChanged(), which reads callbackRef after it has just been
		// replaced, so only the new main callback is told.
		this.currentCellChanged(); // make sure gui callback is aware of current cell of table
	}

	void removeCallback() {
		// Clears only the main callback; the totals callback stays registered.
		this.callbackRef = McWeakReference.NULL();
	}

	void registerTotalsCallback(final MiCommonTable.MiCallback callback) {
		// Unlike registerCallback, this pushes no current cell, because currentCellChanged never
		// reaches the totals callback.
		this.totalsCallbackRef = McWeakReference.create(callback);
	}

	@Override
	public void allRowsChanged(final MeTableParts tableParts) {
		// ALL reaches both callbacks; COLUMNS reaches only the main one; TOTALS reaches only the
		// totals one. Any other MeTableParts value reaches neither.
		if(tableParts == MeTableParts.ALL || tableParts == MeTableParts.COLUMNS) {
			allRowsChanged(this.callbackRef, tableParts);
		}
		if(tableParts == MeTableParts.ALL || tableParts == MeTableParts.TOTALS) {
			allRowsChanged(this.totalsCallbackRef, tableParts);
		}
	}

	/**
	 * Shared by both branches above; the original tableParts value is passed through unchanged, so
	 * a callback receiving ALL can tell it was a full refresh.
	 */
	private void allRowsChanged(final MiWeakReference<MiCommonTable.MiCallback> _callbackRef, final MeTableParts tableParts) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = _callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.allRowsChanged(tableParts);
		}
	}

	@Override
	public void rowsChanged(final int startRow, final int endRow) {
		// Both callbacks get the same row range, main first, with no check or shift of startRow
		// and endRow.
		rowsChanged(this.callbackRef, startRow, endRow);
		rowsChanged(this.totalsCallbackRef, startRow, endRow);
	}

	private void rowsChanged(final MiWeakReference<MiCommonTable.MiCallback> _callbackRef, final int startRow, final int endRow) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = _callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.rowsChanged(startRow, endRow);
		}
	}

	@Override
	public void currentCellChanged() {
		// Goes only to the main callback; the totals callback is never told of the current cell.
		currentCellChanged(this.callbackRef);
	}

	private void currentCellChanged(final MiWeakReference<MiCommonTable.MiCallback> _callbackRef) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = _callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.currentCellChanged();
		}
	}

	@Override
	public void startCellEditor() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.startCellEditor();
		}
	}

	@Override
	public void cancelCellEditor() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.cancelCellEditor();
		}
	}

	@Override
	public void readOnlyStateChanged() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.readOnlyStateChanged();
		}
	}

	@Override
	public void waitingStateChanged() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.waitingStateChanged();
		}
	}

	@Override
	public void columnsChanged() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.columnsChanged();
		}
	}

	@Override
	public void restrictionUpdated() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.restrictionUpdated();
		}

	}

	@Override
	public void rowLimitChanged() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.rowLimitChanged();
		}

	}

	@Override
	public void expanded(final int startIndex, final int endIndex) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.expanded(startIndex, endIndex);
		}
	}

	@Override
	public void collapsed(final int startIndex, final int endIndex) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.collapsed(startIndex, endIndex);
		}
	}

	@Override
	public void expandedToLevel() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.expandedToLevel();
		}
	}

	@Override
	public void allRowsExpanded() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.allRowsExpanded();
		}
	}

	@Override
	public void updateSortColumn() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.updateSortColumn();
		}
	}

	@Override
	public void applyFocus(final boolean parentHasFocus) {
		// The pane-level manager is notified first and unconditionally, even when no main callback
		// is registered.
		this.paneStateCallbackManager.applyFocus(parentHasFocus);
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.applyFocus(parentHasFocus);
		}
	}

	@Override
	public void retrieveFocus() {
		// As in applyFocus, the pane-level manager is notified before the optional main callback.
		this.paneStateCallbackManager.retrieveFocus();
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.retrieveFocus();
		}
	}

	@Override
	public void selectedCellsChanged() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.selectedCellsChanged();
		}
	}

	@Override
	public String toString() {
		final MiOpt<MiCommonTable.MiCallback> paneGuiCallbackPtr = this.callbackRef.get();
		// Gives the main callback's text, or an empty string when none is registered.
		return paneGuiCallbackPtr.isDefined() ? paneGuiCallbackPtr.get().toString() : "";
	}

	@Override
	public void emptyRowReached() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.emptyRowReached();
		}

	}

	@Override
	public void focusedCellChanged(final MiTableCell cell) {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.focusedCellChanged(cell);
		}
	}

	@Override
	public void selectTextInEditor() {
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			callback.selectTextInEditor();
		}

	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		// Only this forwarding method returns a value: the main callback's answer, or McOpt.none()
		// when no callback is defined, so callers always receive an MiOpt.
		final MiOpt<MiCommonTable.MiCallback> callbackPtr = this.callbackRef.get();
		if(callbackPtr.isDefined()) {
			final MiCommonTable.MiCallback callback = callbackPtr.get();
			return callback.getSelectedTextInFocusedFieldState();
		}
		return McOpt.none();
	}

}
