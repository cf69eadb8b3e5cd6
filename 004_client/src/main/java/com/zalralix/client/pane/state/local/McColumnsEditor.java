/*
 * Backs a columns chooser dialog by keeping two preview lists, visible columns in display order
 * and hidden columns sorted alphabetically, which hide, show, move and revert edit immediately.
 * Each edit also queues an action, and the table itself changes only when applyColumnsChooser
 * replays that queue in order. A registered callback is told after each preview change so the
 * dialog can redraw. After applying, the lists are reloaded from the table, sorting is updated,
 * the search is refreshed only if some action reported it necessary, the GUI is told the columns
 * changed, and the undo history is cleared.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSortedSet;

import java.util.LinkedList;
import java.util.Queue;

final class McColumnsEditor implements MiZalralixPaneState4Gui.MiCommonTable.MiColumnsEditor {

	/**
	 * apply returns true when the change requires the table's search results to be refreshed.
	 */
	interface MiColumnsEditorAction {
		boolean apply();
	}

	private final class McHideColumnAction implements MiColumnsEditorAction {

		private final MiIdentifier columnId;

		public McHideColumnAction(MiIdentifier columnId) {
			this.columnId = columnId;
		}

		@Override
		public boolean apply() {
			final boolean refreshRequired = table.doHideColumn(this.columnId);
			return refreshRequired;
		}
	}

	private final class McShowColumnAction implements MiColumnsEditorAction {

		private final MiIdentifier columnId;

		public McShowColumnAction(MiIdentifier columnId) {
			this.columnId = columnId;
		}

		@Override
		public boolean apply() {
			final boolean refreshRequired = table.doShowColumn(this.columnId);
			return refreshRequired;
		}
	}

	private final class McMoveColumnAction implements MiColumnsEditorAction {

		private final MiIdentifier columnId;
		private final int position;

		public McMoveColumnAction(MiIdentifier columnId, int position) {
			this.columnId = columnId;
			this.position = position;
		}

		@Override
		public boolean apply() {
			table.doMoveColumn(this.columnId, this.position);
			// Reordering never requires a refresh.
			return false;
		}
	}

	private final class McRevertToDefaultsColumnAction implements MiColumnsEditorAction {

		@Override
		public boolean apply() {
			table.doRevertToDefaultColumns();
			// Reverting always requests a refresh.
			return true;
		}
	}

	/**
	 * Actions are replayed first-in first-out, so the table sees edits in the order the user made
	 * them.
	 */
	private final Queue<MiColumnsEditorAction> actionQueue = new LinkedList<MiColumnsEditorAction>();
	private final MiSortedSet<MiPaneFieldState> hiddenColumns = McTypeSafe.<MiPaneFieldState> createTreeSet(McPaneFields.alphabetically());
	private final MiList<MiPaneFieldState> visibleColumns = McTypeSafe.createLinkedList();
	private final McPaneStateCommonTable table;

	private MiOpt<MiZalralixPaneState4Gui.MiCommonTable.MiColumnsEditor.MiCallback> callbackPtr;

	/**
	 * The preview lists are loaded from the table immediately, so the table's visible and
	 * available fields must be ready at construction.
	 */
	public McColumnsEditor(McPaneStateCommonTable table) {
		this.table = table;
		callbackPtr = McOpt.none();
		initLists();
	}

	@Override
	public void registerColumnsEditorCallback(MiCallback callback) {
		this.callbackPtr = McOpt.opt(callback);
	}

	@Override
	public void removeColumnsEditorCallback() {
		this.callbackPtr = McOpt.none();
	}

	@Override
	public void applyColumnsChooser() {
		boolean refreshRequired = false;
		while (!this.actionQueue.isEmpty()) {
			final MiColumnsEditorAction columnsEditorAction = this.actionQueue.poll();
			// Refresh is needed if any single action asked for it; every action still runs.
			refreshRequired |= columnsEditorAction.apply();
		}
		// Reloading from the table replaces the previews with the table's real state after the
		// actions.
		initLists();
		table.updateSortingIfNecessary();
		if (refreshRequired) {
			table.getPaneSearchHandler().refresh(false);
		}
		table.getPaneGuiTableCallback().cancelCellEditor();
		table.getPaneGuiTableCallback().columnsChanged();
		table.requestFocusAfterColumnChanges();
		// Column edits clear the undo history.
		table.clearUndoHistory();
	}

	@Override
	public MiList<MiIdentifier> getHiddenColumns() {
		return McTypeSafe.unmodifiableList(McPaneStateZalralix.getIdList(this.hiddenColumns));
	}

	@Override
	public MiList<MiIdentifier> getVisibleColumns() {
		return McTypeSafe.unmodifiableList(McPaneStateZalralix.getIdList(this.visibleColumns));
	}

	@Override
	public void hideColumn(MiIdentifier columnId) {
		final MiOpt<MiPaneFieldState> optField = table.getPaneFields().getField(columnId);
		if (optField.isDefined()) {
			MiPaneFieldState field = optField.get();
			// Hiding an already hidden or unknown column does nothing and queues nothing.
			if (this.visibleColumns.containsTS(field)) {
				this.actionQueue.offer(new McHideColumnAction(columnId));
				this.visibleColumns.removeTS(field);
				this.hiddenColumns.add(field);
				notifyCallback();
			}
		}
	}

	@Override
	public void moveColumn(MiIdentifier columnId, int columnPoisition) {
		final MiOpt<MiPaneFieldState> optField = table.getPaneFields().getField(columnId);
		if (optField.isDefined()) {
			MiPaneFieldState field = optField.get();
			if (this.visibleColumns.containsTS(field)) {
				this.actionQueue.offer(new McMoveColumnAction(columnId, columnPoisition));
				this.visibleColumns.removeTS(field);
				// The position indexes the list after removal, so moving A to 2 in [A, B, C] gives
				// [B, C, A]; the queued action carries the same number.
				this.visibleColumns.add(columnPoisition, field);
				notifyCallback();
			}
		}
	}

	@Override
	public void revertToDefaultColumns() {
		// Earlier queued edits are dropped because the revert sets the whole layout anyway.
		this.actionQueue.clear();
		this.actionQueue.offer(new McRevertToDefaultsColumnAction());
		setListsToDefaults();
		notifyCallback();
	}

	@Override
	public void showColumn(MiIdentifier columnId) {
		final MiOpt<MiPaneFieldState> optField = table.getPaneFields().getField(columnId);
		if (optField.isDefined()) {
			MiPaneFieldState field = optField.get();
			if (this.hiddenColumns.containsTS(field)) {
				this.actionQueue.offer(new McShowColumnAction(columnId));
				this.hiddenColumns.removeTS(field);
				// A shown column is appended at the right end of the visible list.
				this.visibleColumns.add(field);
				notifyCallback();
			}
		}
	}

	@Override
	public void cancelDialog() {
		table.requestFocus();
	}

	// //////////////////////////////////////////////////////////////////// PRIVATE METHODS

	private void initLists() {
		this.visibleColumns.clear();
		this.visibleColumns.addAll(table.getVisibleFieldList());
		setHiddenColumns();
	}

	private void setListsToDefaults() {
		this.visibleColumns.clear();
		this.visibleColumns.addAll(table.getDefaultFieldList());
		setHiddenColumns();
	}

	private void setHiddenColumns() {
		this.hiddenColumns.clear();
		// Only fields with a title that are neither external nor derived can be offered as hidden
		// columns.
		this.hiddenColumns.addAll(table.getAvailableFields()
				.filter(McPaneFieldPredicates.hasTitle().and(McPredicate.not(McPaneFieldPredicates.isExternalField()))
						.and(McPredicate.not(McPaneFieldPredicates.isDerived()))));
		// Removing the visible ones keeps a field from appearing in both lists.
		this.hiddenColumns.removeAllTS(this.visibleColumns);
	}

	private void notifyCallback() {
		if (this.callbackPtr.isDefined()) {
			final MiCallback callback = this.callbackPtr.get();
			callback.columnsChanged();
		}
	}
}
