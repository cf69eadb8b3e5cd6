/*
 * Keeps the state behind table and tree-table panes and turns GUI events such as cell clicks,
 * arrow keys, column moves, expand and collapse, and drag and drop into pane model requests or GUI
 * refreshes. Row positions come in two forms: sorted rows as the GUI shows them, and model rows as
 * the pane model holds them. The table sorter reached through the search handler converts between
 * the two. Row changes are built as request-runner builders with pre-GUI, selector, post-GUI and
 * cancel steps, then handed to the pane model's navigateToRow. Column visibility and order are
 * stored as metadata, while totals, cell selection and GUI notification are passed to helper
 * objects. The column order manager exists only after the first setMdmlView call, so completeBuild
 * and the column move, show and revert operations depend on that call having run.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.table.MeTableParts;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.preferences.McDeveloperPreferencePage;
import com.zalralix.client.common.requestrunner.McLocalRequestGrant;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderPane;
import com.zalralix.client.common.table.McLayoutTotal;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.expression.MiExpression;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.McPredicates;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the concrete table pane states, which supply rebuildAndSort and
 * updateSortColumnAfterLayoutChange. The sorter, the search handler and the metadata context it
 * relies on are reached through inherited accessors.
 */
public abstract class McPaneStateCommonTable extends McPaneStateZalralix implements MiZalralixPaneState4Gui.MiCommonTable {

	/**
	 * This flag is TRUE if the focus is in the search row.
	 */
	private boolean isFocusInSearchRow = false;
	/**
	 * Last tree level applied by expandToLevel, which does nothing when asked for the same level
	 * again. resetExpandlevel sets it back to ALL_LEVELS once nothing is collapsed, or to
	 * NOT_SELECTED when the user collapses or expands single rows.
	 */
	private MeTreeTableExpandLevel expandLevel = MeTreeTableExpandLevel.ALL_LEVELS;

	/**
	 * Saved initial sort order.
	 */
	private MiOpt<McSortOrder> initialSortOrder = McOpt.none();
	/**
	 * Holds the layout totals added through createPaneTotal. Every re-evaluation in this class is
	 * guarded by getTotalsCount() > 0, so panes with no totals skip totals work entirely.
	 */
	private final MiPaneTotals paneTotals;
	/**
	 * Stays null until the first setMdmlView call creates it. It records column positions relative
	 * to a left neighbour and supplies the comparator that orders columns from metadata.
	 */
	private McColumnOrderManager columnOrderManager;

	/**
	 * Sorted row indexes selected in a multi-select search. setMultiSelectedRows checks before
	 * adding, so an index appears at most once. getMultiSelectedRows returns this list itself, not
	 * a copy.
	 */
	private final MiList<Integer> multiselectedRows = McTypeSafe.createArrayList();

	/**
	 * Receives every cell, row and column selection call. currentRowChanged and resetSelection
	 * reset its start point so that range selection is anchored at the new position.
	 */
	private final McSelectionManager selectionManager;

	/**
	 * True while a row is being initialized. It is cleared when the pane leaves waiting mode or on
	 * the next setCurrentRow. While it is set, partial refreshes skip the current-cell
	 * notification and row changes go out with a refused local grant.
	 */
	private boolean isInitializing = false;
	/**
	 * Records whether the last add was started with the mouse (initializeRow) or the keyboard
	 * (arrow down onto the empty row). setInitRow and requestFocusAfterInitialize read it, and the
	 * latter resets it to false.
	 */
	private boolean isInitializedByMouse = false;

	/**
	 * Maps a pane field state to its GUI wrapper. getGrossColumns and getVisibleColumns use it to
	 * expose columns to the widget layer.
	 */
	static final MiFunction<MiPaneFieldState, MiWrap<MiFieldState4Gui<?>>> WRAP_FIELD_STATE = new MiFunction<MiPaneFieldState, MiWrap<MiFieldState4Gui<?>>>() {
		@Override
		public MiWrap<MiFieldState4Gui<?>> apply(MiPaneFieldState element) {
			return element.getFieldState4Gui();
		}
	};
	/**
	 * Only CONTINUOUS makes horizontal traversal wrap from the last column to the first and back.
	 * With WALL, or any other mode, traversal stops at the table edge.
	 */
	private MeTraverseMode traverseMode = MeTraverseMode.WALL;
	/**
	 * Filled by processNodesOnLevel with sorted row indexes whose expansion state changed during a
	 * level change. Both lists are cleared at the start of each new level and returned live to the
	 * GUI.
	 */
	private final MiList<Integer> instantlyExpanded = McTypeSafe.createArrayList();
	private final MiList<Integer> instantlyCollapsed = McTypeSafe.createArrayList();
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateCommonTable.class);

	/**
	 * Every GUI notification from this class goes through this manager, which wraps the base
	 * class's GUI callback. It also serves as the focus reconciler's callback and holds the
	 * separately registered totals callback.
	 */
	private final McPaneStateGuiTableCallbackManager paneGuiTableCallback;

	/**
	 * The callback manager is built from super.getGuiCallback(), so the superclass constructor
	 * must run first. McPaneTotals.create receives this while the object is still being
	 * constructed, as the last step.
	 */
	McPaneStateCommonTable(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
		this.selectionManager = new McSelectionManager(this);
		addInternalPaneControlStates();
		this.paneGuiTableCallback = new McPaneStateGuiTableCallbackManager(super.getGuiCallback());
		this.paneTotals = McPaneTotals.create(this);
	}

	/**
	 * Only adds debug logging; the link itself is applied by the superclass.
	 */
	@Override
	public void applyLink(MiPaneLink paneLink) {
		if (logger.isDebugEnabled()) {
			logger.debug("Apply the link: {}", paneLink);
		}
		super.applyLink(paneLink);
	}

	/**
	 * Registers the five non-column controls of the table header. The two labels are marked
	 * INTERNAL_NO_FOCUS; the level chooser and the two row-height pickers are marked
	 * INTERNAL_FOCUS, so focus traversal can land on them.
	 */
	@SuppressWarnings("deprecation")
	private void addInternalPaneControlStates() {
		addInternalPaneControl(MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER_LABEL,
				new McInternalPaneControlState(this, MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER_LABEL, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER,
				new McInternalPaneControlState(this, MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER, MeFocusablePanePartType.INTERNAL_FOCUS));
		addInternalPaneControl(MeInternalWidgetFocusType.ROW_HEIGHT_LABEL,
				new McInternalPaneControlState(this, MeInternalWidgetFocusType.ROW_HEIGHT_LABEL, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(MeInternalWidgetFocusType.ROW_HEIGHT_PICKER,
				new McInternalPaneControlState(this, MeInternalWidgetFocusType.ROW_HEIGHT_PICKER, MeFocusablePanePartType.INTERNAL_FOCUS));
		addInternalPaneControl(MeInternalWidgetFocusType.ROW_HEIGHT_LINES_PICKER,
				new McInternalPaneControlState(this, MeInternalWidgetFocusType.ROW_HEIGHT_LINES_PICKER, MeFocusablePanePartType.INTERNAL_FOCUS));
	}

	/**
	 * Builds a new editor on every call; nothing is cached here.
	 */
	@Override
	public MiColumnsEditor getColumnsEditor() {
		return new McColumnsEditor(this);
	}

	/**
	 * Emptiness is judged by the gross field list, not by rows, so a pane with fields but no rows
	 * is not empty.
	 */
	@Override
	public boolean isEmpty() {
		return this.getGrossFields().isEmpty();
	}

	/**
	 * Rebuilds the sorted structures first so the full GUI refresh reads the new order. Called
	 * once, from the first setMdmlView.
	 */
	void handleInitialData() {
		updateTableDataStructures();
		refreshDataInGui();
	}

	/**
	 * In INIT mode only the row being initialized is patched in the sorter; there is no re-sort
	 * and no totals pass, so the new row keeps its place. Otherwise the subclass re-sorts and
	 * totals are recomputed. The current row is derived again only after sorting, because the
	 * sorted index of the model's current row may have moved.
	 */
	void updateTableDataStructures() {
		if (getPaneMode() == MePaneState.INIT) {
			this.getPaneSearchHandler().getTableSorter().patchInitializedRow();
		} else {
			rebuildAndSort();
			paneTotals.reEvaluateTotals();
		}
		this.resetWidgetStyles();
		this.setCurrentRowByModel();
		this.reEvaluateLayout();
	}

	/**
	 * Called only from updateTableDataStructures when the pane is not in INIT mode;
	 * implementations rebuild the sorter's view of the model rows.
	 */
	abstract void rebuildAndSort();

	/**
	 * Resets cell properties on gross fields, hidden ones included, so styles are fresh when a
	 * hidden column is shown again.
	 */
	private void resetWidgetStyles() {
		for (MiPaneFieldState field : this.getPaneFields().getGrossFields()) {
			field.resetCellProperties();
		}
	}

	@Override
	void updateReadOnlyStateInGui() {
		this.getPaneGuiTableCallback().readOnlyStateChanged();
	}

	/**
	 * The focused field's waiting state is updated before the table is told, so the redraw sees
	 * the field's new state.
	 */
	private void updateWaitingModeInternal() {
		updateWaitingStateOfFocusedField();
		this.getPaneGuiTableCallback().waitingStateChanged();
	}

	private void updateWaitingStateOfFocusedField() {
		MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
		if (focusedField.isDefined()) {
			focusedField.get().updateWaitingState();
		}
	}

	/**
	 * Entering waiting mode only redraws the table; the focused field and the editor are left as
	 * they are.
	 */
	@Override
	void setWaitingModeTypeSpecific() {
		this.getPaneGuiTableCallback().waitingStateChanged();
	}

	/**
	 * Leaving waiting mode also ends any row initialization and restarts the cell editor, which
	 * may have been inactive while the pane waited.
	 */
	@Override
	void setReadyWaitingModeTypeSpecific() {
		updateWaitingModeInternal();
		setInitializing(false);
		startCellEditor();
	}

	@Override
	public void startCellEditor() {
		this.getPaneGuiTableCallback().startCellEditor();
	}

	@Override
	void selectTextInFocusedField() {
		this.getPaneGuiTableCallback().selectTextInEditor();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return this.getPaneGuiTableCallback().getSelectedTextInFocusedFieldState();
	}

	/**
	 * Runs after the model's current row moves: derive the sorted row, reset the selection anchor,
	 * redraw, refresh action enablement, optionally clear the undo origin, and finally tell the
	 * workspace. Deriving the sorted row comes first because every later step reads getCurrentRow.
	 */
	@Override
	public void currentRowChanged(boolean clearUndoHistory) {
		this.setCurrentRowByModel();
		this.selectionManager.resetStartPoint();
		this.updateCurrentRowInGui();
		this.updateEnableStateOfActions();
		if (clearUndoHistory) {
			this.getUndoManager().clearOrigin();
		}
		getWsCallBack().currentRowChanged();
	}

	@Override
	void updateDataInGui(MiPaneModel4State.MiResponseType responseType) {
		// ALL_ROWS_CHANGED and ADDED_RECORD both rebuild the sorted structures and redraw
		// everything. Only the rows-changed response does a partial redraw of the changed range.
		responseType.accept(new MiPaneModel4State.MiResponseTypeVisitor() {
			@Override
			public void visitAllRowsChanged() {
				McPaneStateCommonTable.this.updateTableDataStructures();
				McPaneStateCommonTable.this.refreshDataInGui();
			}

			@Override
			public void visitRowsChanged(MiPaneModel4State.MiRowsChangedResponse r) {
				// The model's current row is mapped to its sorted position here so it can be
				// compared with the sorted current row this state holds.
				MiOpt<Integer> currentRowFromModel = McPaneStateCommonTable.this.translateModelRowToSortedRow(McPaneStateCommonTable.this.getPaneModel()
						.getCurrentModelRowIndex());
				// Check if the model's currentRow is different than the 'original' currentRow.
				// If they are different, then we need to move to the model's currentRow and refresh dependent stuff such as styling.
				if (!currentRowFromModel.equals(McPaneStateCommonTable.this.getCurrentRow())) {
					McPaneStateCommonTable.this.currentRowChanged(true);
				}
				// The layout is re-evaluated before the range is redrawn, so the redraw uses the
				// current column layout.
				McPaneStateCommonTable.this.reEvaluateLayout();
				McPaneStateCommonTable.this.refreshDataInGui(r.getRange().get());
			}

			@Override
			public void visitAddedRecord() {
				McPaneStateCommonTable.this.updateTableDataStructures();
				McPaneStateCommonTable.this.refreshDataInGui();
			}
		});
	}

	/**
	 * After a field edit only that field's totals are recomputed, then the totals part of the
	 * table is redrawn.
	 */
	@Override
	public void updateDirtyState(MiPaneFieldState field, boolean doEdit) {
		super.updateDirtyState(field, doEdit);
		if (paneTotals.getTotalsCount() > 0) {
			paneTotals.reEvaluateTotals(field);
			refreshTotalsTable();
		}
	}

	/**
	 * A revert can change any field, so all totals are recomputed, not just one field's.
	 */
	@Override
	public void revert(boolean unedit, boolean forceClean) {
		super.revert(unedit, forceClean);
		if (paneTotals.getTotalsCount() > 0) {
			paneTotals.reEvaluateTotals();
			refreshTotalsTable();
		}
	}

	@Override
	public void refreshDataInGui() {
		// Refresh all data.
		this.getPaneGuiTableCallback().allRowsChanged(MeTableParts.ALL);
		// After all rows are redrawn the current cell is notified and the editor refreshed, so an
		// open editor shows the value now in the model.
		this.getPaneGuiTableCallback().currentCellChanged();
		refreshTableCellEditor();
	}

	/**
	 * Both ends of the model range are mapped to sorted rows on their own. If either end has no
	 * sorted position, nothing is redrawn. Example: model range (3, 5), with the sorter placing
	 * model 3 at sorted 0 and model 5 at sorted 2, sends rowsChanged(0, 2). The current-cell
	 * notification is skipped while a row is being initialized.
	 */
	void refreshDataInGui(MiPair<Integer, Integer> range) {
		MiOpt<MiModelIndex> fromRange = createModelIndexFromRange(range.getFirst());
		MiOpt<Integer> start = translateModelRowToSortedRow(fromRange);
		MiOpt<MiModelIndex> endRange = createModelIndexFromRange(range.getSecond());
		MiOpt<Integer> end = translateModelRowToSortedRow(endRange);
		if (start.isDefined() && end.isDefined()) {
			if (!isInitializing()) {
				this.getPaneGuiTableCallback().currentCellChanged();
			}
			this.getPaneGuiTableCallback().rowsChanged(start.get(), end.get());
		}
	}

	/**
	 * The focused field is marked as changed before the editor restarts, so the restarted editor
	 * picks up the field's current value.
	 */
	@Override
	void refreshTableCellEditor() {
		MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
		if (focusedField.isDefined()) {
			focusedField.get().valueChanged(true);
		}
		startCellEditor();
	}

	/**
	 * Styles are recomputed first so that redrawing only the TOTALS part shows the new values with
	 * matching styles.
	 */
	private void refreshTotalsTable() {
		reEvaluateTotalStyles();
		getPaneGuiTableCallback().allRowsChanged(MeTableParts.TOTALS);
	}

	/**
	 * Wraps a raw model row number from a response range so the sorter's translation method can
	 * take it.
	 */
	private MiOpt<MiModelIndex> createModelIndexFromRange(int i) {
		return McOpt.<MiModelIndex> opt(McModelIndex.create(i));
	}

	@Override
	void setCurrentRowByModel() {
		setSortedCurrentRow(translateModelRowToSortedRow(this.getPaneModel().getCurrentModelRowIndex()));
	}

	@Override
	public void layoutChanged() {
		// The base layout update runs first; the subclass then checks the sort column, because a
		// projection or restriction change can remove the column currently sorted on.
		super.layoutChanged();
		this.updateSortColumnAfterLayoutChange();
	}

	/**
	 * When field projection changes or restrictions changes, the possible sort columns set could also change.
	 */
	abstract void updateSortColumnAfterLayoutChange();

	// COLUMN MOVEMENT
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public void moveColumn(MiIdentifier fieldId, int columnPoisition) {
		// The GUI is told only when the move actually happened; unknown fields and out-of-range
		// positions are ignored.
		if (doMoveColumn(fieldId, columnPoisition)) {
			getPaneGuiTableCallback().columnsChanged();
		}
	}

	/**
	 * The position must be below the number of visible columns. The field is taken out of the
	 * layout, put back at the new index, and its position saved relative to its new left
	 * neighbour. Example: with 4 visible columns, moving to index 2 records the column now at
	 * index 1 as the left neighbour; moving to index 0 records no neighbour. Returns true when the
	 * move was made.
	 */
	boolean doMoveColumn(MiIdentifier fieldId, int index) {
		MiOpt<MiPaneFieldState> fieldState = this.getFieldState(fieldId);
		int numFields = this.getVisibleFieldList().size();
		if (fieldState.isDefined() && numFields > index) {
			MiWorkspace.MeLayoutType layoutType = this.getLayoutType();
			fieldState.get().removeFromLayout(layoutType.getKey());
			// Insert the new column at the specified position.
			int newIndex = Math.min(numFields - 1, index);
			fieldState.get().insertInLayout(layoutType, newIndex);
			// Add as metadata, position on column to the left, defined since default column is first.
			MiOpt<MiPaneFieldState> fieldToTheLeft = getColumnOpt(newIndex - 1);
			columnOrderManager.updatePosition(fieldState.get(), fieldToTheLeft);
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' moves column {} to position {}.", this.getTitle().asString(), fieldState.get().getTitle().asString(),
						String.valueOf(index));
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns none for positions outside the visible list, including -1 when the column was placed
	 * first.
	 */
	private MiOpt<MiPaneFieldState> getColumnOpt(int index) {
		MiList<MiPaneFieldState> visibleFields = getVisibleFieldList();
		if (index >= 0 && index < visibleFields.size()) {
			MiPaneFieldState field = visibleFields.get(index);
			return McOpt.opt(field);
		}
		return McOpt.none();
	}

	// COLUMN VISIBILITY
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public void hideColumn(MiIdentifier fieldId) {
		// The neighbour is chosen before hiding, while the hidden column's position can still be
		// found in the visible list.
		MiOpt<MiPaneFieldState> columnToSelect = McOpt.none();
		if (this.getCurrentColumn().equalsTS(fieldId)) {
			columnToSelect = getNeighbouringVisibleField(fieldId);
		}

		// doHideColumn returns true when clearing the column's search-row restriction requires a
		// new search. In that case the search is refreshed before the columns are redrawn;
		// otherwise only the columns are redrawn and focus is moved to the neighbour, or to the
		// default target when there is no neighbour.
		if (doHideColumn(fieldId)) {
			getPaneSearchHandler().refresh(false);
			this.getPaneGuiTableCallback().columnsChanged();
		} else {
			this.getPaneGuiTableCallback().columnsChanged();
			if (columnToSelect.isDefined()) {
				requestFocusToField(columnToSelect.get());
			} else {
				requestFocusAfterColumnChanges();
			}
		}
	}

	/**
	 * Prefers the column to the right and falls back to the column to the left. Example with A, B,
	 * C: hiding B gives C, hiding C gives B, and hiding the only column gives none.
	 */
	private MiOpt<MiPaneFieldState> getNeighbouringVisibleField(MiIdentifier fieldId) {
		MiList<MiPaneFieldState> visibleFields = getVisibleFieldList();
		for (int i = 0; i < visibleFields.size(); i++) {
			if (visibleFields.get(i).getId().equalsTS(fieldId)) {
				if (i + 1 < visibleFields.size()) {
					return McOpt.opt(visibleFields.get(i + 1));
				} else if (i > 0) {
					return McOpt.opt(visibleFields.get(i - 1));
				} else {
					return McOpt.none();
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * If the hidden column was the sort column, sorting falls back to the row-index field. The
	 * field is then removed from the layout, marked hidden in metadata, dropped from the search
	 * handler's visible data fields, has its search-row restriction cleared, and the undo history
	 * is cleared. Returns false for unknown fields as well as when no refresh is needed.
	 */
	boolean doHideColumn(MiIdentifier fieldId) {
		MiOpt<MiPaneFieldState> fieldState = this.getFieldState(fieldId);
		if (fieldState.isDefined()) {
			if (fieldId.equalsTS(this.getSortColumn())) {
				this.setSortColumn(getRowIndexFieldId());
			}
			MiWorkspace.MeLayoutType layoutType = this.getLayoutType();
			fieldState.get().removeFromLayout(layoutType.getKey());
			setColumnHidden(fieldId);
			this.getPaneSearchHandler().updateVisibleDataFields();
			boolean refreshRequired = fieldState.get().clearSearchRowRestriction();
			this.clearUndoHistory();
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' hides column '{}'.", this.getTitle().asString(), fieldState.get().getTitle().asString());
			}
			return refreshRequired;
		}
		return false;
	}

	/**
	 * The GUI update and the totals pass for the new column run only when doShowColumn reports
	 * that adding the field to the layout needed a refresh.
	 */
	@Override
	public void showColumn(MiIdentifier fieldId) {
		MiOpt<MiPaneFieldState> fieldState = this.getFieldState(fieldId);
		if (fieldState.isDefined() && doShowColumn(fieldId)) {
			this.getPaneGuiTableCallback().columnsChanged();
			if (paneTotals.getTotalsCount() > 0) {
				paneTotals.reEvaluateTotals(fieldState.get());
				refreshTotalsTable();
			}
		}
	}

	/**
	 * Fields already in the layout's projection are ignored. The rightmost column is taken before
	 * the new field is added, so the new column is placed after what was the last column.
	 * Visibility true is written to metadata whatever addLayoutField returns.
	 */
	boolean doShowColumn(MiIdentifier fieldId) {
		MiOpt<MiPaneFieldState> fieldState = this.getFieldState(fieldId);
		MiWorkspace.MeLayoutType layoutType = this.getLayoutType();
		if (fieldState.isDefined() && !fieldState.get().isInProjection(layoutType.getKey())) {
			MiOpt<MiPaneFieldState> rightmostColumn = getRightmostVisibleField();
			boolean refreshRequired = this.addLayoutField(fieldState.get(), layoutType.getKey());
			setColumnVisible(fieldId); // always state in metadata that we have visible column.
			// Make the new rightmost column rightmost in the table too (used when adding already existing layout column).
			columnOrderManager.updatePosition(fieldState.get(), rightmostColumn);
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' shows column {}.", this.getTitle().asString(), fieldState.get().getTitle().asString());
			}
			return refreshRequired;
		}

		return false;
	}

	/**
	 * Returns none when no column is visible, so a newly shown column is then recorded with no
	 * left neighbour.
	 */
	private MiOpt<MiPaneFieldState> getRightmostVisibleField() {
		MiList<MiPaneFieldState> visibleColumns = getVisibleFieldList();
		if (visibleColumns.isEmpty()) {
			return McOpt.none();
		}
		MiPaneFieldState lastField = visibleColumns.get((visibleColumns.size() - 1));
		return McOpt.opt(lastField);
	}

	/**
	 * Restore column order and visibility to whatever the mdml specify.
	 */
	void doRevertToDefaultColumns() {
		// The assertion blocks column changes in compact mode before any metadata is touched.
		McAssert.assertTrue(!isCompactMode(), "You cannot change the columns in compact mode.", new Object[0]);
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' reverts to default columns.", this.getTitle().asString());
		}
		// Remove metadata.
		getMetadataContext().removeMetadata(McPaneStateMetadataKeys.COLUMN_VISIBILITY_NAMESPACE, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
		// Both the visibility and the position namespaces are removed, so neither the hidden flags
		// nor the saved order survive the revert.
		getMetadataContext().removeMetadata(McPaneStateMetadataKeys.COLUMN_POSITIONS_NAMESPACE, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
		// Ensure that current toolbar columns are properly positioned when no longer ordered by metadata.
		columnOrderManager.ensureLayoutColumnsPositioned(getMdmlView());
		// The search row is cleared and sorting reset before the default fields go back into the
		// layout. The search handler's visible data fields are updated last, so they match the
		// restored layout.
		this.getPaneSearchHandler().clearSearchRow();
		resetSorting();
		setFieldsInLayout(this.getDefaultFieldList());
		this.getPaneSearchHandler().updateVisibleDataFields();
	}

	/**
	 * Writes visibility false under the column's field name, with the BECOME_DEFAULT push policy.
	 * resolveVisibleColumns later reads this flag when columns are rebuilt.
	 */
	private void setColumnHidden(MiIdentifier fieldId) {
		MiOpt<MiPaneFieldState> fieldPtr = getPaneFields().getField(fieldId);
		if (fieldPtr.isDefined()) {
			MiKey fieldName = fieldPtr.get().getName();
			MiMetadataKey key = this.getColumnVisibilityKey(fieldName);
			getMetadataContext().pushMetadata(key, McMetadataValue.create(false), MeMetadataPushPolicy.BECOME_DEFAULT);
		}

	}

	/**
	 * Mirror of setColumnHidden that writes true. For non-default fields, an explicit true is the
	 * only way resolveVisibleColumns counts them as visible.
	 */
	private void setColumnVisible(MiIdentifier fieldId) {
		MiOpt<MiPaneFieldState> fieldPtr = getPaneFields().getField(fieldId);
		if (fieldPtr.isDefined()) {
			MiKey fieldName = fieldPtr.get().getName();
			MiMetadataKey key = this.getColumnVisibilityKey(fieldName);
			getMetadataContext().pushMetadata(key, McMetadataValue.create(true), MeMetadataPushPolicy.BECOME_DEFAULT);

		}

	}

	/**
	 * Visibility keys combine the visibility namespace with the field's name, so
	 * doRevertToDefaultColumns can remove them all at once by namespace.
	 */
	private MiMetadataKey getColumnVisibilityKey(MiKey columnName) {
		return McMetadataKey.create(McPaneStateMetadataKeys.COLUMN_VISIBILITY_NAMESPACE, columnName);
	}

	@Override
	public void completeBuild() {
		resolveColumns();
	}

	private void resolveColumns() {
		MiList<MiPaneFieldState> visibleColumns = resolveVisibleColumns();
		sortColumnsFromMetadata(visibleColumns);
		this.setFieldsInLayout(visibleColumns);
	}

	private void sortColumnsFromMetadata(MiList<MiPaneFieldState> visibleColumns) {
		// Positions are made sure of from the mdml view before sorting, so the comparator has a
		// position for every layout column.
		columnOrderManager.ensureLayoutColumnsPositioned(getMdmlView());
		Collections.sort(visibleColumns, columnOrderManager.getComparator());
	}

	/**
	 * Default fields are visible unless metadata says false; non-default fields are visible only
	 * if metadata says true. Example: default fields A and B, gross fields A, B and C, with B
	 * stored as false and C as true, gives A then C before ordering.
	 */
	private MiList<MiPaneFieldState> resolveVisibleColumns() {
		MiList<MiPaneFieldState> visibleColumns = McTypeSafe.createArrayList();

		for (MiPaneFieldState visibleField : this.getDefaultFieldList()) {
			if (isColumnVisibleInMetadata(visibleField, true)) {
				visibleColumns.add(visibleField);
			}
		}
		// Add non DEFAULT fields that are visible in metadata.
		MiPredicate<MiPaneFieldState> isDefaultField = getDefaultFieldPredicate();
		MiRichIterable<MiPaneFieldState> nonDefaultFields = McRichIterable.wrap(this.getGrossFields()).filter(McPredicate.not(isDefaultField));
		for (MiPaneFieldState field : nonDefaultFields) {
			if (isColumnVisibleInMetadata(field, false)) {
				visibleColumns.add(field);
			}
		}

		return visibleColumns;
	}

	private boolean isColumnVisibleInMetadata(MiPaneFieldState visibleField, boolean defaultValue) {
		MiMetadataKey columnHiddenKey = getColumnVisibilityKey(visibleField.getName());
		// The default value provider supplies the fallback when no flag is stored for the column,
		// which is where the two different defaults of resolveVisibleColumns come in.
		MiMetadataValue visible = this.getMetadataContext().pullMetadata(columnHiddenKey, McMetadataDefaultValueProvider.create(defaultValue));
		return visible.toBoolean();
	}

	/**
	 * Puts the default fields into a hash set so the membership test for each gross field does not
	 * scan a list.
	 */
	private MiPredicate<MiPaneFieldState> getDefaultFieldPredicate() {
		MiSet<MiPaneFieldState> defaultFieldsSet = McTypeSafe.createHashSet(getDefaultFields());
		return McPredicates.in(defaultFieldsSet);
	}

	// COLUMN QUERYING
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public MiRichIterable<MiWrap<MiFieldState4Gui<?>>> getGrossColumns() {
		// Gross columns come from the sorted gross list, so hidden columns keep their place in the
		// column order.
		MiList<MiPaneFieldState> sortedGrossFieldList = this.getSortedGrossFieldList();
		return McRichIterable.wrap(sortedGrossFieldList).map(WRAP_FIELD_STATE);
	}

	@Override
	public MiRichIterable<MiWrap<MiFieldState4Gui<?>>> getVisibleColumns() {
		MiList<MiPaneFieldState> visibleFieldList = this.getVisibleFieldList();
		return McRichIterable.wrap(visibleFieldList).map(WRAP_FIELD_STATE);

	}

	@Override
	public MiSet<MiKey> getVisibleColumnNamesFromMetadata() {
		MiSet<MiKey> visibleFieldListFromMetadata = McTypeSafe.createHashSet();

		for (MiPaneFieldState visibleField : getVisibleFields()) {
			if (isColumnVisibleInMetadata(visibleField, false)) {
				visibleFieldListFromMetadata.add(visibleField.getModelName());
			}
		}

		return visibleFieldListFromMetadata;
	}

	@Override
	public MiOpt<MiIdentifier> getFirstVisibleColumnId() {
		// Reads the first wrapped visible column; returns none when no column is visible.
		Iterator<MiWrap<MiFieldState4Gui<?>>> iterator = this.getVisibleColumns().iterator();
		if (iterator.hasNext()) {
			MiIdentifier firstVisibleColumnId = iterator.next().unwrap().getId();
			return McOpt.opt(firstVisibleColumnId);
		}
		return McOpt.none();
	}

	// ROW QUERYING
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public int getRowOffset() {
		// The row offset is owned by the pane model; this state only passes it through.
		return this.getPaneModel().getRowOffset();
	}

	@Override
	public void setPageOffset(int offset, int row) {
		// The search handler applies the new page offset together with the row to focus.
		this.getPaneSearchHandler().applyPageOffset(offset, row);
	}

	@Override
	public int getPageSize() {
		// Returns the larger of the row count and the search handler's page size. Example: with a
		// page size of 50, 60 loaded rows gives 60 and 10 loaded rows gives 50.
		if (this.getRowCount() > this.getPaneSearchHandler().getPageSize()) {
			return this.getRowCount();
		}
		return this.getPaneSearchHandler().getPageSize();
	}

	@Override
	public MiTableRowIdentifier getRowId(int rowIndex) {
		// The index is a sorted row index, resolved by the table sorter.
		return this.getPaneSearchHandler().getTableSorter().getRowIdentifier(rowIndex);
	}

	// CURRENT COLUMN / ROW SET / GET / NAVIGATE
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public MiIdentifier getCurrentColumn() {
		// A focus candidate is set up before it is read, so the current column is known even
		// before focus has been placed; the identifier is undefined when no candidate exists.
		initializeFocusCandidate();
		MiOpt<MiPaneFieldState> currentFocusField = getFocusCandidateAsPaneField();
		return currentFocusField.isDefined() ? currentFocusField.get().getId() : McIdentifier.undefined();
	}

	/**
	 * Sets the column with key newColumnKey as current column and requests focus to it.
	 */
	void setCurrentColumn(MiIdentifier newColumnKey, boolean inSearchRow) {
		// Unknown column keys are ignored. The search-row flag is set before focus is requested,
		// so the focus request sees the right target row.
		MiOpt<MiPaneFieldState> fieldState = getFieldState(newColumnKey);
		if (fieldState.isDefined()) {
			if (logger.isDebugEnabled()) {
				String columnTitle = fieldState.get().getTitle().asString();
				logger.debug("Pane '{}' sets the current column to {}.", this.getTitle().asString(), columnTitle);
			}
			setFocusInSearchRowFlag(inSearchRow);
			requestFocusToField(fieldState.get());
		}
	}

	void setFocusInSearchRowFlag(boolean value) {
		// The flag changes at once, but the UI context is switched later on the display thread
		// through asyncExec, so the context can lag behind the flag for a moment.
		this.isFocusInSearchRow = value;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (value) {
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InFilterSearch");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InFilterSearch");
				}
			}
		});

	}

	@Override
	public boolean isFocusInSearchRow() {
		return this.isFocusInSearchRow;
	}

	@Override
	public void linkActivated(MiAction action, MiOpt<Integer> sortedRowIndexPtr) {
		// Only activations with a known sorted row are handled; the pane first moves to that row
		// and then runs the link action.
		if (sortedRowIndexPtr.isDefined()) {
			navigateToRowAndExecuteLinkAction(sortedRowIndexPtr.get(), createLinkActionRunnable(action));
		}
	}

	// Executes the action in the GUI thread, even while the pane is waiting.
	private static MiRequestRunner.MiRunnable createLinkActionRunnable(final MiAction action) {
		return new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						boolean wasIgnoreWaitingState = action.getIgnoreWaitingState();
						action.setIgnoreWaitingState(true); // Call the action even though we may be waiting.
						action.execute();
						action.setIgnoreWaitingState(wasIgnoreWaitingState);
					}

				});
			}
		};
	}

	/**
	 * The navigation uses no delay, carries the UNCLUTTER property and a refused local grant. The
	 * link action is merged in as a post-GUI step, so it runs only after the row change.
	 */
	private void navigateToRowAndExecuteLinkAction(int sortedRowIndex, MiRequestRunner.MiRunnable linkActionRunnable) {
		MiOpt<MiModelIndex> targetModelRow = translateSortedRowToModelRow(sortedRowIndex);
		if (targetModelRow.isDefined()) {
			MiBuilderPane navigateToRowRunner = createNavigateToRowBuilder(sortedRowIndex, false, McOpt.<MiPaneFieldState> none());
			navigateToRowRunner.addProperty(MiRequestRunner.MeProperty.UNCLUTTER, McOpt.opt(true));
			mergeWithExecuteActionRunner(navigateToRowRunner, linkActionRunnable);
			navigateToRow(navigateToRowRunner, targetModelRow.get(), McLocalRequestGrant.refuseGrant(), true);
		}
	}

	/**
	 * Merge the navigate to row runner with a runner that executes a given action.
	 */
	private static void mergeWithExecuteActionRunner(MiBuilderPane navigateToRowRunner, MiRequestRunner.MiRunnable runnable) {
		// The action runner is built separately and merged, so the action becomes one more
		// post-GUI step of the navigation request.
		MiBuilderPane executeActionRunner = new McRequestRunnerPane();
		executeActionRunner.createPostGui(runnable);
		navigateToRowRunner.merge(executeActionRunner);
	}

	@Override
	public boolean isNavigationAllowed() {
		// Navigation is refused when another pane is dirty while an edit request is in progress,
		// or when the workspace does not allow a focus change.
		if (!isOtherPaneDirtyAndEditInProgress() && getWsCallBack().isFocusChangeAllowedInWs()) {
			return true;
		}
		return false;
	}

	/** Checks if there are changes in another pane and an EDIT request in progress. */
	private boolean isOtherPaneDirtyAndEditInProgress() {
		if (getWsCallBack().isOtherPaneDirty() && isEditRequestInProgress()) {
			return true;
		}
		return false;
	}

	@Override
	public void setFocusInSearchRow(MiIdentifier columnId) {
		setCurrentColumn(columnId, true);
	}

	@Override
	public void setCurrentCell(int rowIndex, MiIdentifier newColumnKey, boolean isDelay) {
		// With no current row this is never treated as the same row. In the same row, only the
		// column changes, and any search-row editing is cancelled first. Otherwise the previous
		// column is remembered before focus moves, so a cancelled row change can restore it.
		boolean currentCellInSameRow = !this.getCurrentRow().isNone() && this.getCurrentRow().get() == rowIndex;
		if (currentCellInSameRow) {
			if (isFocusInSearchRow()) {
				cancelEditing();
			}
			this.setCurrentColumn(newColumnKey, false);
			// The editor moves to the new column, as it follows a row change.
			updateCurrentRowInGui();
			startCellEditor();
		} else {
			MiOpt<MiPaneFieldState> previousColumn = this.getFocusCandidateAsPaneField();
			updateFocusWhenChangingRow(newColumnKey);
			setCurrentRow(rowIndex, isDelay, previousColumn);
		}
	}

	/**
	 * When there is already a focus candidate, the candidate is only switched, without a focus
	 * request, because the row change will move focus. Otherwise setCurrentColumn also sets the
	 * search-row flag to false and requests focus.
	 */
	private void updateFocusWhenChangingRow(MiIdentifier newColumnKey) {
		MiOpt<MiPaneFieldState> fieldState = getFieldState(newColumnKey);
		if (fieldState.isDefined() && getFocusCandidateAsPaneField().isDefined()) {
			setFocusCandidate(fieldState.get());
		} else {
			setCurrentColumn(newColumnKey, false);
		}
	}

	void setCurrentRow(int rowIndex, boolean isDelay, MiOpt<MiPaneFieldState> previousColumn) {
		// In INIT mode with an untouched new row, moving to another row reverts the init row, with
		// a transient focus strategy pushed for the target. While initializing, the flag is
		// cleared and the row change gets a refused grant. In every other case it gets a simple
		// grant.
		if (this.isPaneInInitMode() && !(this.hasBeenEdited()) && rowIndex != this.getCurrentRowIndex().asInt()) {
			pushTransientFocusStrategy(rowIndex);
			revert();
		} else if (this.isInitializing()) {
			// While initializing, the local request grant is refused.
			this.setInitializing(false);
			innerSetCurrentRow(rowIndex, isDelay, previousColumn, McLocalRequestGrant.refuseGrant());
		} else {
			innerSetCurrentRow(rowIndex, isDelay, previousColumn, McLocalRequestGrant.giveGrantSimple());
		}
	}

	@Override
	void setCurrentRowLocally(int rowIndex, MiOpt<MiPaneFieldState> column) {
		// A forced grant with no delay; the column passed in is kept for restoration if the
		// request is cancelled.
		innerSetCurrentRow(rowIndex, false, column, McLocalRequestGrant.forceGiveGrant());
	}

	/**
	 * Sorted rows that the sorter cannot map to a model row are ignored. The search-row flag is
	 * cleared before the request is built.
	 */
	private void innerSetCurrentRow(int rowIndex, boolean isDelay, MiOpt<MiPaneFieldState> previousColumn, MiLocalRequestGrant localRequestGrant) {
		MiOpt<MiModelIndex> modelRow = translateSortedRowToModelRow(rowIndex);
		if (modelRow.isDefined()) {
			setFocusInSearchRowFlag(false);
			MiBuilderPane builderPane = createNavigateToRowBuilder(rowIndex, isDelay, previousColumn);
			navigateToRow(builderPane, modelRow.get(), localRequestGrant, true);
		}
	}

	private MiBuilderPane createNavigateToRowBuilder(int rowIndex, boolean isDelay, MiOpt<MiPaneFieldState> previousColumn) {
		MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		// The navigate delay from the developer preferences applies only to delayed requests, such
		// as arrow-key traversal. Otherwise the delay is 0.
		builderPane.setDelay((isDelay) ? McDeveloperPreferencePage.getNavigateRequestDelay() : 0);
		builderPane.createPreGui(new McNavigateToRowPreRunnable(this, rowIndex));
		// The precondition is given the current row and delta map as they are when the builder is
		// made, so the selector can check them against the state when the request runs.
		builderPane.createSelector(new McPaneStatePrecondition(this, this.getCurrentRow(), createDeltaMap()));
		builderPane.createPostGui(new McRemoveFocusStrategyPostRunnable(this));
		addPostGuiCancelToNavigateToRowBuilder(builderPane, previousColumn);
		return builderPane;
	}

	private void navigateToRow(MiBuilderPane builderPane, MiModelIndex row, MiLocalRequestGrant grantLocalRequest, boolean closeForEdit) {
		// A request is sent only if the pane is edited and the current row may be left, or if it
		// is unedited and no check error is being handled. In any other case the navigation is
		// dropped without notice.
		if ((this.hasBeenEdited() && isValidToChangeRow()) || (!this.hasBeenEdited() && !isHandlingCheckError())) {
			this.getPaneModel().navigateToRow(builderPane, row, grantLocalRequest, closeForEdit);
		}
	}

	private boolean isValidToChangeRow() {
		// In INIT mode leaving the row is always allowed. Otherwise the current row must pass
		// validation, and only then is the UPDATE pre-trigger run; its result also decides.
		if (!this.isPaneInInitMode() && !(checkValidityOfCurrentRow() && performPreTrigger(MeStandardPaneAction.UPDATE))) {
			return false;
		}
		return true;
	}

	void addPostGuiCancelToNavigateToRowBuilder(MiBuilderPane builderPane, MiOpt<MiPaneFieldState> previousColumn) {
		// The delta map is captured only when the pane has been edited and is null otherwise. The
		// last argument is true only for an edited row in EXIST mode.
		builderPane.createPostGuiCancel(new McNavigateToRowPostCancelRunnable(this, previousColumn, hasBeenEdited() ? createDeltaMap() : null,
				this.getCurrentRow(), hasBeenEdited() && isPaneInExistMode()));
	}

	/**
	 * The focus strategy is keyed by the target row's key field values and its model row number,
	 * so focus can find the row again after the revert.
	 */
	void pushTransientFocusStrategy(int sortedRowIndex) {
		MiOpt<MiModelIndex> modelRow = translateSortedRowToModelRow(sortedRowIndex);
		if (modelRow.isDefined()) {
			this.getPaneModel().pushTransientFocusStrategy(this.getKeyFieldsDataValueMap(modelRow.get()), McOpt.opt(modelRow.get().asInt()));
		}
	}

	@Override
	void updateCurrentRowInGui() {
		this.getPaneGuiTableCallback().currentCellChanged();
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValue(MiPaneFieldState field, MiGuiValue<?> newValue, int sortedRowIndex) {
		// Ignored while the workspace refuses focus changes or a check error is being handled;
		// rows without a model row are ignored as well.
		if (this.getWsCallBack().isFocusChangeAllowedInWs() && !isHandlingCheckError()) {
			setFocusInSearchRowFlag(false);
			MiOpt<MiModelIndex> modelRow = translateSortedRowToModelRow(sortedRowIndex);
			if (modelRow.isDefined()) {
				MiOpt<MiPaneFieldState> previousColumn = getFocusCandidateAsPaneField();
				updateFocusWhenChangingRow(field.getId());
				MiBuilderPane builderPane = createNavigateToRowAndUpdateValueBuilder(field, newValue, sortedRowIndex, previousColumn);
				navigateToRow(builderPane, modelRow.get(), getLocalGrant(field, newValue, sortedRowIndex), true);
			}
		}
	}

	private MiLocalRequestGrant getLocalGrant(MiPaneFieldState field, MiGuiValue<?> newValue, int rowIndex) {
		// A local grant that carries the value update is given only when neither this pane nor any
		// other pane is dirty; otherwise the grant is refused.
		return (!isDirty() && !getWsCallBack().isOtherPaneDirty()) ? McLocalRequestGrant.giveGrant(new McNavigateToRowPreRunnable(this, rowIndex, field, newValue)) : McLocalRequestGrant
				.refuseGrant();
	}

	private MiBuilderPane createNavigateToRowAndUpdateValueBuilder(MiPaneFieldState field, MiGuiValue<?> newValue, int rowIndex, MiOpt<MiPaneFieldState> previousColumn) {
		MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPreGui(new McNavigateToRowPreRunnable(this, rowIndex, field, newValue));
		// The post-GUI step receives the pane mode at build time, together with the field, the
		// value and the target sorted row, so the edit is applied after navigation.
		builderPane.createPostGui(new McNavigateToRowAndEditPostRunnable(this, field, newValue, McOpt.opt(rowIndex), this.getPaneMode()));
		addPostGuiCancelToNavigateToRowBuilder(builderPane, previousColumn);
		builderPane.addProperty(MiRequestRunner.MeProperty.UNCLUTTER, McOpt.opt(true));
		return builderPane;
	}

	/**
	 * Outside waiting mode the runtime ADD action's enabled state decides. While waiting, that
	 * state is not used; the model's ADD action spec decides instead, as long as the runtime
	 * action exists.
	 */
	@Override
	public boolean isEmptyRowVisible() {
		// When you are waiting, it is enough to check that the model action is enabled.
		MiOpt<MiPresentableAction> addRowAction = getRuntimeAction(MeStandardPaneAction.ADD.getModelName());
		if (isWaiting()) {
			if (addRowAction.isDefined() && isModelActionAddEnabled()) {
				return true;
			}
			return false;
		}
		return addRowAction.isDefined() ? addRowAction.get().isEnabled() : false;
	}

	private boolean isModelActionAddEnabled() {
		// The first action spec that is like ADD decides; with none, false is returned.
		for (MiActionSpec action : getPaneModel().getActions()) {
			if (action.isLike(MeStandardPaneAction.ADD)) {
				return action.isEnabled();
			}
		}
		return false;
	}

	@Override
	public void initializeRow(MiIdentifier column) {
		// The clicked column becomes the focus candidate before the add runs, so focus can go
		// there once the row is initialized.
		MiOpt<MiPaneFieldState> fieldState = this.getFieldState(column);
		if (fieldState.isDefined()) {
			this.setFocusCandidate(fieldState.get());
		}
		performAdd(true);
	}

	private void performCreate() {
		// Used by down traversal past the last row in INIT mode, when there is no empty row to
		// move onto.
		MiOpt<MiPresentableAction> createAction = getRuntimeAction(MeStandardPaneAction.CREATE.getModelName());
		if (createAction.isDefined()) {
			createAction.get().execute();
		}
	}

	/**
	 * Executes the add action. When not initialized by mouse, the action is executed even while the pane is waiting.
	 */
	private void performAdd(boolean initializedByMouse) {
		MiOpt<MiPresentableAction> addAction = getRuntimeAction(MeStandardPaneAction.ADD.getModelName());
		if (addAction.isDefined()) {
			// The ignore-waiting flag is changed only around this one execution and then restored.
			// The mouse-or-keyboard flag is recorded only when an ADD action exists.
			boolean wasIgnoreWaitingState = addAction.get().getIgnoreWaitingState();
			addAction.get().setIgnoreWaitingState(!initializedByMouse); // Always call it if you are initialized by keyboard.
			addAction.get().execute();
			addAction.get().setIgnoreWaitingState(wasIgnoreWaitingState);
			isInitializedByMouse = initializedByMouse;
		}
	}

	void setInitializing(boolean initializing) {
		this.isInitializing = initializing;
	}

	boolean isInitializing() {
		return this.isInitializing;
	}

	@Override
	public void setInitRow(boolean doAddLine) {
		// Passes on how the last add was started, so the sorter can place the new row accordingly.
		this.getPaneSearchHandler().getTableSorter().setCreateRow(doAddLine, isInitializedByMouse);
	}

	@Override
	void requestFocusAfterInitialize() {
		if (isInitializedByMouse) {
			MiOpt<MiPaneFieldState> field = getFocusCandidateAsPaneField();
			if (field.isDefined()) {
				boolean clicked = field.get().isClosed(getCurrentRow());
				if (clicked) {
					requestFocusInFirstOpenField();
				} else {
					requestFocus();
				}
			} else {
				requestFocus();
			}
		} else {
			requestFocusInFirstOpenField();
		}
		isInitializedByMouse = false;
	}

	// 3LP -> Gui executions
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	void restrictionUpdated() {
		this.getPaneGuiTableCallback().restrictionUpdated();
	}

	@Override
	void sortColumnUpdated() {
		this.getPaneGuiTableCallback().updateSortColumn();
	}

	@Override
	void rowLimitChanged() {
		this.getPaneGuiTableCallback().rowLimitChanged();
	}

	@Override
	void updateSortingIfNecessary() {
		// We always keep the sorting up to date.
	}

	// SEARCH ROW INTERFACE
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public void searchRowIsUpdated(MiPaneFieldState field, MiRestrictionGuiValue<?> oldRestriction) {
		MiPaneSearchHandler paneSearchHandler = getPaneSearchHandler();
		// The page offset is reset before the restriction is applied, so the filtered result
		// starts from its first page.
		paneSearchHandler.resetPageOffset();
		paneSearchHandler.applyFieldRestriction(field, oldRestriction);
	}

	@Override
	public boolean isSearchRowDirty() {
		// The search row is dirty when a visible field has a non-empty restriction.
		for (MiPaneFieldState fieldState : this.getVisibleFields()) {
			MiOpt<MiRestrictionGuiValue<?>> fieldRestriction = fieldState.getRestriction();
			// A restriction counts only if it is defined, not empty, and its editor value's string
			// form is not empty.
			if (fieldRestriction.isDefined() && !fieldRestriction.get().isEmpty() && !fieldRestriction.get().getEditorValue().toString().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	void repaintCurrentRowInGui() {
		// Redraws just the current row as a one-row range; nothing happens when there is no
		// current row.
		MiOpt<Integer> sortedCurrentRow = this.getCurrentRow();
		if (sortedCurrentRow.isDefined()) {
			this.getPaneGuiTableCallback().rowsChanged(sortedCurrentRow.get(), sortedCurrentRow.get());
		}
	}

	boolean isIndexInsideBounds(int rowIndex) {
		// Valid indexes run from 0 to getRowCount() - 1. Example: with 5 rows, 4 is inside and 5
		// is not.
		if (rowIndex < 0 || rowIndex >= getRowCount()) {
			return false;
		}
		return true;
	}

	/**
	 * Foreign key search table is in advanced mode.
	 */
	@Override
	public boolean isAdvancedSearch() {
		// The adapter lookup returns non-null only when this state can be adapted to
		// McPaneStateForeignKeySearch.
		if (this.getAdapter(McPaneStateForeignKeySearch.class) != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMultiSelectSearch() {
		return this.getPaneSearchHandler().isMultiSelctSearch();
	}

	@Override
	public void setMultiSelectedRows(Integer rowIndex, boolean selected) {
		// Selecting a new row also makes it the current row. Deselecting removes it without moving
		// the current row. Selecting a row twice, or deselecting one not in the list, does
		// nothing.
		if (selected && !multiselectedRows.containsTS(rowIndex)) {
			multiselectedRows.add(rowIndex);
			setCurrentRow(rowIndex, false, McOpt.<MiPaneFieldState> none());
		}
		if (!selected && multiselectedRows.containsTS(rowIndex)) {
			multiselectedRows.removeTS(rowIndex);
		}
	}

	@Override
	public MiList<Integer> getMultiSelectedRows() {
		return multiselectedRows;
	}

	// SORTING / TABLE TRANSLATE INTERFACE
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public MiOpt<MiModelIndex> translateSortedRowToModelRow(int row) {
		// Sorted-to-model translation is owned by the sorter, so every row conversion in this
		// class goes through it.
		return this.getPaneSearchHandler().getTableSorter().translateSortedRowToModelRow(row);
	}

	@Override
	public MiOpt<Integer> translateModelRowToSortedRow(MiOpt<MiModelIndex> modelRow) {
		return this.getPaneSearchHandler().getTableSorter().translateModelRowToSortedRow(modelRow);
	}

	// FIELD TRAVERSAL ACTION HANDLING
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public MeTraverseMode getTraverseMode() {
		return traverseMode;
	}

	@Override
	public void setTraverseMode(MeTraverseMode traverseMode) {
		this.traverseMode = traverseMode;
	}

	@Override
	public void traverse(MeTraverseDirection dir, MiIdentifier guiCurrentRow) {
		// NONE is only used during initialization where we do not want the current selected field to be changed.
		if (dir != MeTraverseDirection.NONE && !this.getVisibleFields().isEmpty()) {
			// The up and down kinds go to vertical traversal, all other directions to horizontal
			// traversal. Any existing cell selection is then cleared.
			if (dir.isVertical()) {
				traverseVertical(dir, guiCurrentRow);
			} else {
				traverseHorizontal(dir);
			}
			resetSelectionAfterTraversal();
		}
	}

	private void resetSelectionAfterTraversal() {
		// The full table is redrawn only when cells were actually selected, which avoids a redraw
		// on every keystroke.
		if (!selectionManager.getSelectedCells().isEmpty()) {
			resetSelection();
			this.getPaneGuiTableCallback().allRowsChanged(MeTableParts.ALL);
		}
	}

	private void traverseVertical(MeTraverseDirection dir, MiIdentifier guiCurrentRow) {
		// Only DOWN, PG_DOWN, UP and PG_UP move rows, with the direction's step as the distance.
		// Nothing moves while navigation is not allowed.
		if (isNavigationAllowed()) {
			if (MeTraverseDirection.DOWN == dir || MeTraverseDirection.PG_DOWN == dir) {
				traverseDown(dir.getStep());
			} else if (MeTraverseDirection.UP == dir || MeTraverseDirection.PG_UP == dir) {
				traverseUp(guiCurrentRow, dir.getStep());
			}
		}
	}

	private void traverseDown(int step) {
		if (isFocusInSearchRow()) {
			traverseDownFromSearchRow();
		} else {
			// With no current row the search starts from -1. nextRowIndex returns -1 when there is
			// no row below and no empty row, rowCount when the empty row comes next, and a real
			// row otherwise. Example: 10 rows, current row 9, nothing below and the empty row
			// visible gives 10, so an add starts from the keyboard.
			int currentRowIndex = getCurrentRow().isDefined() ? getCurrentRow().get() : -1;
			int nextRowIndex = nextRowIndex(currentRowIndex, step);
			if (nextRowIndex == -1) { // last row.
				// At the last row with no empty row, a create happens only in INIT mode, when not
				// waiting and with default sorting.
				if (this.isPaneInInitMode() && !this.isWaiting() && this.isDefaultSorting()) {
					this.performCreate();
				}
			} else if (nextRowIndex < getRowCount()) {
				// The request is delayed and skipped when the target equals the current row.
				if (nextRowIndex != currentRowIndex) {
					setCurrentRow(nextRowIndex, true, McOpt.<MiPaneFieldState> none());
				}
			} else {
				// Invariant nextRowIndex >= getRowCount();
				this.paneGuiTableCallback.emptyRowReached();
				// Moving down onto the empty row adds a new row.
				this.performAdd(false);
			}
		}
	}

	private void traverseDownFromSearchRow() {
		// Leaves the search row only when there are rows. The editor is cancelled first, and the
		// pane moves to row 0 only if a current row is defined and is not already row 0.
		if (this.getRowCount() > 0) {
			setFocusInSearchRowFlag(false);
			// When we press arrow down in search row, we may have an dirty editor.
			// cancelEdit will have no effect in read only pane (canceling and completing will not be allowed).
			this.getPaneGuiTableCallback().cancelCellEditor();
			MiOpt<Integer> currentRow = this.getCurrentRow();
			// If current row is 0 then it is already selected.
			if (currentRow.isDefined() && currentRow.get() != 0) {
				setCurrentRow(0, true, McOpt.<MiPaneFieldState> none());
			}
		}
	}

	/**
	 * Asks the sorter for the visible row the given step below within the tree. When there is
	 * none, rowCount stands for the empty row if it is visible, and -1 means no target.
	 */
	private int nextRowIndex(int index, int step) {
		boolean emptyRowVisible = isEmptyRowVisible();
		MiOpt<Integer> visibleRowBelow = this.getPaneSearchHandler().getTableSorter().getVisibleRowBelowInSubtree(index, step);
		if (visibleRowBelow.isDefined()) {
			return visibleRowBelow.get();
		}
		if (emptyRowVisible) {
			return getRowCount();
		}
		return -1;
	}

	private void traverseUp(MiIdentifier guiCurrentRow, int step) {
		MiOpt<Integer> currentRow = getCurrentRow();
		// From row 0 focus moves up into the search row and the editor is restarted there. Nothing
		// happens when focus is already in the search row or there is no current row.
		if (!isFocusInSearchRow() && currentRow.isDefined()) {
			int currentRowIndex = currentRow.get();
			if (currentRowIndex == 0) {
				focusSearchRow();
				this.getPaneGuiTableCallback().cancelCellEditor();
				this.getPaneGuiTableCallback().startCellEditor();
			} else {
				MiOpt<Integer> prevRowIndex = prevRowIndex(currentRowIndex, guiCurrentRow, step);
				if (prevRowIndex.isDefined()) {
					setCurrentRow(prevRowIndex.get(), true, McOpt.<MiPaneFieldState> none());
				}
			}
		}
	}

	private MiOpt<Integer> prevRowIndex(int index, MiIdentifier guiCurrentRow, int step) {

		// When the GUI's current row is the empty row, which the sorter does not know and so
		// reports a negative index, the target is the state's current sorted row instead of a row
		// above it.
		if (isEmptyRowVisible() && guiCurrentRow.isDefined()) {
			// special case of the current row is the empty row.
			if (getRowIndex(guiCurrentRow) < 0) {
				return McOpt.opt(index);
			}
		}
		return findVisibleRowAbove(index, step);
	}

	/**
	 * Note that a negative value is returned if <code>id</code> is not found.
	 */
	@Override
	public int getRowIndex(MiIdentifier id) {
		return getPaneSearchHandler().getTableSorter().getRowIndex(id);
	}

	private MiOpt<Integer> findVisibleRowAbove(int index, int step) {
		// The sorter reports the row above as a state index, which is turned back into a plain
		// sorted row number.
		MiOpt<MiStateIndex> ptr = getPaneSearchHandler().getTableSorter().getVisibleRowAboveInSubtree(index, step);
		return ptr.isDefined() ? McOpt.opt(ptr.get().asInt()) : McOpt.<Integer> none();
	}

	public void toggleFilterSearchRowFocus() {
		// Flips the search-row flag, cancels editing and makes row 0 current when there is none,
		// so the table has a row to return to.
		setFocusInSearchRowFlag(!isFocusInSearchRow());
		cancelEditing();
		if (getCurrentRow().isNone()) {
			setCurrentRow(0, false, McOpt.<MiPaneFieldState> none());
		}
		requestFocus();
	}

	/**
	 * Does nothing if there is no current column.
	 */
	private void traverseHorizontal(MeTraverseDirection dir) {
		MiList<MiPaneFieldState> visibleFields = getVisibleFieldList();
		MiOpt<MiPaneFieldState> currentColumn = this.getFocusCandidateAsPaneField();
		if (currentColumn.isDefined()) {
			// listIterator(current) sits before the current column. For LEFT, previous() gives the
			// left neighbour. For RIGHT, the first next() steps over the current column and the
			// second gives the right neighbour. Example with A, B, C: from B, LEFT gives A and
			// RIGHT gives C; from C, RIGHT wraps to A only in CONTINUOUS mode.
			int current = visibleFields.indexOfTS(currentColumn.get());
			ListIterator<MiPaneFieldState> iterator = visibleFields.listIterator(current);
			MiIdentifier newColumn = McIdentifier.undefined();
			if (MeTraverseDirection.LEFT == dir) {
				if (iterator.hasPrevious()) {
					MiPaneFieldState previous = iterator.previous();
					newColumn = previous.getId();
				} else if (this.traverseMode == MeTraverseMode.CONTINUOUS) {
					newColumn = visibleFields.get((visibleFields.size() - 1)).getId();
				}
			} else if (MeTraverseDirection.RIGHT == dir) {
				iterator.next();
				if (iterator.hasNext()) {
					MiPaneFieldState next = iterator.next();
					newColumn = next.getId();
				} else if (this.traverseMode == MeTraverseMode.CONTINUOUS) {
					newColumn = visibleFields.get(0).getId();
				}
			}
			if (newColumn.isDefined()) {
				// The search-row flag is passed on, so horizontal moves inside the search row stay
				// in the search row.
				setCurrentColumn(newColumn, isFocusInSearchRow());
			}
		}
	}

	@Override
	public boolean isCard() {
		return false;
	}

	@Override
	public boolean contains(int rowIndex) {
		// Whether a sorted row exists is answered by the sorter.
		return this.getPaneSearchHandler().getTableSorter().contains(rowIndex);
	}

	/**
	 * Returns an empty list if the row has no children.
	 */
	@Override
	public MiList<Integer> getChildren(int rowIndex) {
		return this.getPaneSearchHandler().getTableSorter().getChildren(rowIndex);
	}

	@Override
	public MiList<Integer> getInstantlyCollapsed() {
		return instantlyCollapsed;
	}

	@Override
	public MiList<Integer> getInstantlyExpanded() {
		return instantlyExpanded;
	}

	@Override
	public void expandToLevel(MeTreeTableExpandLevel level, boolean isArrowKeysSelection) {
		// Asking for the level already applied only restores focus. For a numbered level the
		// visible nodes are computed. If the current row stays visible, nodes are expanded and
		// collapsed at once. Otherwise the pane first navigates to the current row's first
		// ancestor that stays visible, and the nodes are processed after that navigation.
		// ALL_LEVELS expands everything, and the new level is stored in every case.
		if (level != this.expandLevel) {
			instantlyExpanded.clear();
			instantlyCollapsed.clear();
			if (level.isNumber()) {
				int levelNumber = level.getLevel();
				// Update the expansion state
				MiOpt<Integer> currentRow = getCurrentRow();
				MiMap<Integer, MiList<Integer>> visibleNodes = getVisibleOnLevelNodes(levelNumber);
				if (isRowVisibleOnLevel(currentRow, visibleNodes)) {
					processNodesOnLevel(visibleNodes, levelNumber);
				} else if (currentRow.isDefined()) {
					// Setting the new current row to the first parent visible on the specified level.
					// Then collapsing all nodes under the specified level;
					// Finally scrolling to the newly selected current row.
					MiOpt<Integer> newCurrent = getFirstParentVisibleOnLevel(currentRow.get(), visibleNodes);
					if (newCurrent.isDefined()) {
						MiOpt<MiModelIndex> modelRow = translateSortedRowToModelRow(newCurrent.get());
						if (modelRow.isDefined()) {
							MiBuilderPane builderPane = createNavigateToRowBuilder(newCurrent.get(), false, McOpt.<MiPaneFieldState> none());
							mergeWithProcessNodesOnLevelRunner(builderPane, levelNumber);
							navigateToRow(builderPane, modelRow.get(), McLocalRequestGrant.refuseGrant(), true);
						}
					}
				}
			} else if (level == MeTreeTableExpandLevel.ALL_LEVELS) {
				expandAll();
			}
			this.expandLevel = level;
		}
		// Level choices made with the arrow keys keep focus where it is; any other choice gives
		// focus back to the saved focus candidate.
		if (!isArrowKeysSelection) { // If getting the mouse event from level chooser.
			requestFocusToSavedFocusCandidate();
		}
	}

	/**
	 * Walks up parent by parent until an ancestor is found in any list of the visible-nodes map.
	 * Returns none when the walk reaches a row without a parent.
	 */
	private MiOpt<Integer> getFirstParentVisibleOnLevel(int row, MiMap<Integer, MiList<Integer>> visible) {
		MiOpt<Integer> parent = getParent(row);
		if (parent.isDefined() && !isRowVisibleOnLevel(parent, visible)) {
			parent = getFirstParentVisibleOnLevel(parent.get(), visible);
		}
		return parent;
	}

	/**
	 * Merge the navigate to row runner with a runner that processes visible nodes on the given level.
	 */
	private void mergeWithProcessNodesOnLevelRunner(MiBuilderPane navigateToRowRunner, final int levelNumber) {
		MiBuilderPane processNodesRunner = new McRequestRunnerPane();
		processNodesRunner.createPostGui(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						processNodesOnLevel(getVisibleOnLevelNodes(levelNumber), levelNumber);
					}
				});
			}
		});
		navigateToRowRunner.merge(processNodesRunner);
	}

	@Override
	public MeTreeTableExpandLevel getExpandLevel() {
		return expandLevel;
	}

	/**
	 * Maps a 1-based level to the sorted rows shown at that level. Level 1 is always the root
	 * rows. Example for level 3: roots under 1, their children under 2 and grandchildren under 3.
	 */
	private MiMap<Integer, MiList<Integer>> getVisibleOnLevelNodes(int level) {
		MiMap<Integer, MiList<Integer>> visible = McTypeSafe.createHashMap();
		MiList<Integer> roots = getRootRowIndexes();
		visible.put(1, roots);
		if (level >= 2) {
			for (int root : roots) {
				addChildrenIndices(visible, level - 1, level, root);
			}
			return visible;
		} else {
			return visible;
		}
	}

	/**
	 * Level numbers are found from targetLevel - innerLevel + 1, and the first call uses
	 * innerLevel = targetLevel - 1. Example for target 3: a root's children get 3 - 2 + 1 = 2, the
	 * recursion with innerLevel 1 places grandchildren at 3, and then it stops.
	 */
	private void addChildrenIndices(MiMap<Integer, MiList<Integer>> visible,
			int innerLevel,
			int targetLevel,
			int rowIndex) {
		MiList<Integer> children = this.getChildren(rowIndex);
		if (!children.isEmpty()) {
			int curreLevel = targetLevel - innerLevel + 1;
			MiList<Integer> levelNodes = children;
			// Rows already gathered for this level from other parents are appended after this
			// parent's children, with duplicates removed first, so the list for a level holds
			// children from all parents.
			if (visible.containsKeyTS(curreLevel)) {
				MiList<Integer> currentNodes = visible.getTS(curreLevel);
				levelNodes.removeAllTS(currentNodes);
				levelNodes.addAll(currentNodes);
			}
			visible.put(curreLevel, levelNodes);
		}
		for (int child : children) {
			if (innerLevel > 1) {
				addChildrenIndices(visible, innerLevel - 1, targetLevel, child);
			}
		}
	}

	/**
	 * A row counts as visible if it is in the list of any level; none is never visible.
	 */
	private boolean isRowVisibleOnLevel(MiOpt<Integer> row, MiMap<Integer, MiList<Integer>> visible) {
		boolean isRowVisible = false;
		if (row.isDefined()) {
			for (MiList<Integer> levelNodes : visible.values()) {
				if (levelNodes.containsTS(row.get())) {
					isRowVisible = true;
					break;
				}
			}
		}
		return isRowVisible;
	}

	/**
	 * Nodes above the target level are taken out of the collapsed state and always recorded as
	 * instantly expanded. Nodes at the target level are collapsed and recorded only if they were
	 * not already collapsed. Collapsed state is keyed by key field values, so it survives
	 * re-sorting. The GUI is told once, at the end.
	 */
	private void processNodesOnLevel(MiMap<Integer, MiList<Integer>> visible, int level) {
		for (int key : visible.keySet()) {
			MiOpt<MiList<Integer>> nodesPtr = visible.getOptTS(key);
			if (nodesPtr.isDefined()) {
				if (key < level) {
					MiList<Integer> nodes = nodesPtr.get();
					for (int node : nodes) {
						MiOpt<MiModelIndex> modelIndex = getPaneSearchHandler().getTableSorter().translateSortedRowToModelRow(node);
						if (modelIndex.isDefined()) {
							MiDataValueMap rowKey = this.getKeyFieldsDataValueMap(modelIndex.get());
							if (this.getCollapsedState().containsTS(rowKey)) {
								this.getCollapsedState().removeTS(rowKey);
								this.instantlyExpanded.add(node);
							} else {
								this.instantlyExpanded.add(node);
							}
						}
					}
				} else if (key == level) {
					MiList<Integer> nodes = nodesPtr.get();
					for (int node : nodes) {
						MiOpt<MiModelIndex> modelIndex = getPaneSearchHandler().getTableSorter().translateSortedRowToModelRow(node);
						if (modelIndex.isDefined()) {
							MiDataValueMap rowKey = this.getKeyFieldsDataValueMap(modelIndex.get());
							if (!this.getCollapsedState().containsTS(rowKey)) {
								this.getCollapsedState().add(rowKey);
								this.instantlyCollapsed.add(node);
							}
						}
					}
				}
			}
		}
		this.getPaneGuiTableCallback().expandedToLevel();
	}

	private void expandAll() {
		if (!this.getCollapsedState().isEmpty()) {
			// getPageSize never returns less than the row count, so the scan covers sorted rows
			// from the page offset up to the last row. Example: offset 20 and 120 rows scans rows
			// 20 to 119. The GUI is told only when something was collapsed before.
			for (int i = this.getPaneSearchHandler().getPageOffset(); i < this.getPageSize() && i < this.getRowCount(); i++) {
				MiOpt<MiModelIndex> modelIndex = this.getPaneSearchHandler().getTableSorter().translateSortedRowToModelRow(i);
				if (modelIndex.isDefined()) {
					MiDataValueMap rowKey = this.getKeyFieldsDataValueMap(modelIndex.get());
					if (this.getCollapsedState().containsTS(rowKey)) {
						this.getCollapsedState().removeTS(rowKey);
					}
				}
			}
			this.getPaneGuiTableCallback().allRowsExpanded();
		}
	}

	@Override
	public void setExpanded(int rowIndex, boolean isExpanded) {
		MiOpt<MiModelIndex> modelIndex = translateSortedRowToModelRow(rowIndex);
		// Every sorted row passed in is expected to have a model row. The collapsed state is keyed
		// by the row's key field values, not by its index.
		McAssert.assertDefined(modelIndex, "Model index for row " + rowIndex + " should be defined.", new Object[0]);
		final MiDataValueMap rowKey = getKeyFieldsDataValueMap(modelIndex.get());

		// Expanding removes the key, works out the expand level again and redraws the row.
		if (isExpanded) {
			getCollapsedState().removeTS(rowKey);
			resetExpandlevel();
			getPaneGuiTableCallback().expanded(rowIndex, rowIndex);
		} else {
			// Collapsing row.
			final int rowIndexFinal = rowIndex;
			MiOpt<Integer> currRow = this.getCurrentRow();
			// When there is a current row other than the one being collapsed and the sorter's
			// isChildOf holds for the collapsing row and the current row, the pane first navigates
			// to the collapsing row. The collapse is then recorded after that navigation.
			if (currRow.isDefined() && rowIndex != currRow.get() && getPaneSearchHandler().getTableSorter().isChildOf(rowIndex, currRow.get())) {
				MiBuilderPane builderPane = createNavigateToRowBuilder(rowIndex, false, McOpt.<MiPaneFieldState> none());
				mergeWithNotifyRowCollapsedRunner(builderPane, rowKey, rowIndexFinal);
				navigateToRow(builderPane, modelIndex.get(), McLocalRequestGrant.refuseGrant(), true);
			} else {
				notifyRowCollapsed(rowKey, rowIndexFinal);
			}
		}
	}

	/**
	 * A tree with nothing collapsed counts as fully expanded; any single collapse means no level
	 * is selected.
	 */
	private void resetExpandlevel() {
		if (this.getCollapsedState().isEmpty()) {
			expandLevel = MeTreeTableExpandLevel.ALL_LEVELS;
		} else {
			expandLevel = MeTreeTableExpandLevel.NOT_SELECTED;
		}
	}

	/**
	 * Records the collapse on the workbench display through syncExec, as a post-GUI step of the
	 * navigation to the collapsing row.
	 */
	private void mergeWithNotifyRowCollapsedRunner(MiBuilderPane navigateToRowRunner, final MiDataValueMap rowKey, final int rowIndex) {
		MiRequestRunner.MiBuilderPane notifyRowCollapsedRunner = new McRequestRunnerPane();
		notifyRowCollapsedRunner.createPostGui(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						notifyRowCollapsed(rowKey, rowIndex);
					}
				});
			}
		});
		navigateToRowRunner.merge(notifyRowCollapsedRunner);
	}

	/**
	 * The key is stored before the level is worked out again, so resetExpandlevel sees the new
	 * collapsed state.
	 */
	private void notifyRowCollapsed(MiDataValueMap rowKey, int rowIndex) {
		this.getCollapsedState().add(rowKey);
		resetExpandlevel();
		this.getPaneGuiTableCallback().collapsed(rowIndex, rowIndex);
	}

	@Override
	public boolean isMoveEnabledForRow(MiIdentifier source, MiIdentifier target) {
		// Rows can be moved only under default sorting, and only between two different, defined
		// rows. Both must also be found in the sorter, with isChildOf(source, target) false.
		// Example: a target the sorter does not know has index -1, so the move is refused.
		boolean moveEnabled = isDefaultSorting() && source.isDefined() && target.isDefined() &&
				!source.equalsTS(target);
		if (moveEnabled) {
			int targetIndex = getRowIndex(target);
			int sourceIndex = getRowIndex(source);
			boolean isChildOf = getPaneSearchHandler().getTableSorter().isChildOf(sourceIndex, targetIndex);
			moveEnabled = (targetIndex >= 0) && (sourceIndex >= 0) ? !isChildOf : false;
		}
		return moveEnabled;
	}

	MiZalralixPaneState4Gui.MiCommonTable.MiCallback getPaneGuiTableCallback() {
		return paneGuiTableCallback;
	}

	@Override
	public void registerTableCallback(MiZalralixPaneState4Gui.MiCommonTable.MiCallback callback) {
		paneGuiTableCallback.registerCallback(callback);
	}

	@Override
	public void removeTableCallback() {
		paneGuiTableCallback.removeCallback();
	}

	@Override
	public void registerTotalsCallback(MiZalralixPaneState4Gui.MiCommonTable.MiCallback callback) {
		paneGuiTableCallback.registerTotalsCallback(callback);
	}

	@Override
	MiCommonFocusGuiCallback getGuiCallbackForFocusReconciler() {
		return paneGuiTableCallback;
	}

	@Override
	void cancelEditing() {
		paneGuiTableCallback.cancelCellEditor();
	}

	@Override
	public boolean isDragAndDropEnabled() {
		// Drag and drop needs an editable pane in EXIST mode with default sorting, plus a MOVE_UP
		// or MOVE_DOWN runtime action.
		if (this.getPaneModel().isReadOnly() || !isPaneInExistMode() || !isDefaultSorting()) {
			return false;
		}

		if (getRuntimeAction(MeStandardPaneAction.MOVE_UP.getModelName()).isDefined() ||
				getRuntimeAction(MeStandardPaneAction.MOVE_DOWN.getModelName()).isDefined()) {
			return true;
		}
		return false;
	}

	@Override
	public void moveRow(MiIdentifier sourceRowId, MiIdentifier targetRowId) {
		// The source row is made current first. The move then goes to the pane model with a
		// builder that requests focus afterwards. The move descriptor decides between indenting
		// under the target and a plain move.
		this.setCurrentRow(getRowIndex(sourceRowId), false, McOpt.<MiPaneFieldState> none());
		MiBuilderPane builderPane = new McRequestRunnerPane();
		mergeWithFocusRequestRunner(builderPane);
		McMoveDescriptor moveDescriptor = getPaneSearchHandler().getTableSorter().createMoveDescriptor(sourceRowId, targetRowId);
		MiOpt<MiModelIndex> targetModelIndex = moveDescriptor.getTargetModelIndex();
		if (moveDescriptor.doIndent()) {
			this.getPaneModel().indentRow(targetModelIndex, builderPane);
		} else {
			this.getPaneModel().moveRow(moveDescriptor.getSourceModelIndex().get(), targetModelIndex, builderPane);
		}
	}

	// Sometimes we indent a row. Then we ordinarily want to move it up (and below a sibling).
	// Sometimes we simply want to move it to the previous position.
	// Other times we want to indent it.
	enum MeTreeTableRowContext {
		ABOVE_ROW_IS_SIBLING, ABOVE_ROW_IS_IN_SUB_TREE, ABOVE_ROW_IS_PARENT
	}

	/**
	 * Compares the indentation of the row with the row directly above it. Example: levels 2 and 2
	 * give SIBLING, row 2 below 3 gives IN_SUB_TREE, and row 2 below 1 gives PARENT.
	 */
	MeTreeTableRowContext getContextAbove(int row) {
		int rowLevel = getIndentationLevel(row);
		int siblingLevel = getIndentationLevel(row - 1);
		if (rowLevel == siblingLevel) {
			return MeTreeTableRowContext.ABOVE_ROW_IS_SIBLING;
		}
		if (rowLevel < siblingLevel) {
			return MeTreeTableRowContext.ABOVE_ROW_IS_IN_SUB_TREE;
		}
		// Invariant rowLevel > siblingLevel.
		return MeTreeTableRowContext.ABOVE_ROW_IS_PARENT;
	}

	MiOpt<MiModelIndex> getParentModelIndex(int sortedRowIndex) {
		return this.getPaneSearchHandler().getTableSorter().getParentModelIndex(sortedRowIndex);
	}

	@Override
	public boolean isDefaultSorting() {
		// Default sorting means sorting on the row-index field with the sorter in its default
		// order. Row moves, drag and drop and create-on-last-row all require it.
		if (!getRowIndexFieldId().equalsTS(getSortColumn()) || !getPaneSearchHandler().getTableSorter().isDefaultSortOrder()) {
			return false;
		}
		return true;
	}

	/**
	 * Stays unset until setMultilineConfiguration; the getters below supply defaults in the
	 * meantime.
	 */
	private MeTableRowHeightMode tableRowHeightMode;
	private int tableRowHeight;

	@Override
	public void setMultilineConfiguration(MeTableRowHeightMode newTableRowHeightMode, int newTableRowHeight) {
		tableRowHeightMode = newTableRowHeightMode;

		tableRowHeight = newTableRowHeight;
	}

	@Override
	public MeTableRowHeightMode getTableRowHeightMode() {
		// Before any configuration the standard row height mode is used.
		if (tableRowHeightMode == null) {
			return MeTableRowHeightMode.STANDARD_TABLE_ROW_HEIGHT_MODE;
		}

		return tableRowHeightMode;
	}

	@Override
	public int getTableRowHeight() {
		// Zero is the int field's initial value and counts as not configured, so an explicit 0
		// also gives the default.
		if (tableRowHeight == 0) {
			return 3; // The default value for this parameter is 3;
		}

		return tableRowHeight;
	}

	// COLUMN SELECTION
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	public void setRowSelected(MiIdentifier row, boolean selected) {
		// Selecting a row cancels the cell editor first; deselecting leaves it alone.
		if (selected) {
			getPaneGuiTableCallback().cancelCellEditor();
		}
		selectionManager.setRowSelected(row, selected);
	}

	@Override
	public void setColumnSelected(MiIdentifier column, boolean selected) {
		selectionManager.setColumnSelected(column, selected);
	}

	@Override
	public void selectToColumn(MiIdentifier column) {
		selectionManager.selectToColumn(column);
	}

	@Override
	public void selectToRow(MiIdentifier item) {
		selectionManager.selectToRow(item);
	}

	@Override
	public void resetSelection() {
		// Clears the selection and resets the start point, so the next range selection starts
		// fresh.
		selectionManager.clearSelection();
		selectionManager.resetStartPoint();
	}

	@Override
	public void select(MeSelectionMode mode) {
		selectionManager.select(mode);
	}

	@Override
	public void select(MiIdentifier item, MiIdentifier column) {
		selectionManager.select(item, column);
	}

	@Override
	public void setSelectionStartPoint(MiIdentifier item, MiIdentifier column, boolean additionalArea) {
		selectionManager.setSelectionStartPoint(item, column, additionalArea);
	}

	@Override
	public boolean isAllSelected() {
		return selectionManager.isAllSelected();
	}

	@Override
	public MiList<MiIdentifier> getSelectedColumns() {
		return selectionManager.getSelectedColumns();
	}

	@Override
	public MiList<MiIdentifier> getSelectedRows() {
		return selectionManager.getSelectedRows();
	}

	@Override
	public MiList<MiTableCell> getSelectedCells() {
		return selectionManager.getSelectedCells();
	}

	@Override
	public void refreshCurrentRow() {
		// Only re-derives the sorted current row from the model; nothing is redrawn here.
		this.setCurrentRowByModel();
	}

	/**
	 * Find all the columns between <code>from</code> and <code>to</code> both included.
	 */
	MiSet<MiIdentifier> getVisibleColumnsBeth(MiIdentifier from, MiIdentifier to) {
		// Walks the visible columns in order and collects from whichever end comes first up to the
		// other end. Example with A, B, C, D: from D to B gives B, C, D, and equal ends give one
		// column. If one end is missing, collection runs to the last column. Either end undefined
		// gives an empty set.
		MiSet<MiIdentifier> columnsInRange = McTypeSafe.createHashSet();
		boolean startFound = false;
		boolean currentFound = false;
		if (from.isDefined() && to.isDefined()) {
			MiRichIterable<MiWrap<MiFieldState4Gui<?>>> visibleColumns = this.getVisibleColumns();
			for (MiWrap<MiFieldState4Gui<?>> miWrap : visibleColumns) {
				MiIdentifier colId = miWrap.unwrap().getId();
				if (from.equalsTS(colId)) {
					startFound = true;
				}
				if (to.equalsTS(colId)) {
					currentFound = true;
				}
				if (startFound || currentFound) {
					columnsInRange.add(colId);
				}
				if (startFound && currentFound) {
					// We got what we came for.
					break;
				}
			}
		}
		return columnsInRange;
	}

	/**
	 * Find all the rows between <code>from</code> and <code>to</code> both included.
	 */
	MiList<MiIdentifier> getRowsBeth(MiIdentifier from, MiIdentifier to) {
		// The range is read in sorted order, with both ends included.
		return this.getPaneSearchHandler().getTableSorter().getSortedRowsBeth(from, to);
	}

	/**
	 * Return all row identifiers in sorted order.
	 */
	MiList<MiIdentifier> getRows() {
		return this.getPaneSearchHandler().getTableSorter().getRows();
	}

	int getVisibleColumnsCount() {
		// Builds a list of the visible columns just to count them.
		return getVisibleColumns().toList().size();
	}

	int getRowsCount() {
		return getRows().size();
	}

	@Override
	public void setInitialSortOrder(MiOpt<McSortOrder> sortOrder) {
		// The order is stored before the sorter is told to apply its initial sorting.
		initialSortOrder = sortOrder;
		this.getPaneSearchHandler().getTableSorter().setInitialSorting();
	}

	@Override
	public MiOpt<McSortOrder> getInitialSortOrder() {
		return initialSortOrder;
	}

	@Override
	public MiOpt<MiPaneStateZalralix.MiTotalBuilder> getTotalBuilder() {
		// The pane itself acts as the total builder, through createPaneTotal.
		return McOpt.<MiPaneStateZalralix.MiTotalBuilder> opt(this);
	}

	@Override
	public void setMdmlView(MiView newView) {
		// The first call is detected before super stores the view. Only then is the column order
		// manager created and the initial data loaded; every call re-applies the initial sorting.
		boolean firstCall = getMdmlView().isNone();
		super.setMdmlView(newView);
		if (firstCall) {
			columnOrderManager = McColumnOrderManager.create(this);
			handleInitialData();
		}
		this.getPaneSearchHandler().getTableSorter().setInitialSorting();
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// An error callback on an UPDATE_ROW request sets the handling-check-error flag before the
		// base class processes it. That flag then blocks navigation of an unedited row and
		// value-changing row moves.
		if (isUpdateRequest(callback)) {
			if (isCheckError(callback)) {
				// Remember that a check error from an update request is being handled.
				setHandlingCheckError();
			}
		}
		return super.handleCallback(callback);
	}

	@Override
	public MiLayoutTotal createPaneTotal(MiKey totalName, MiTitleExpression titleExpression, MiOpt<MiExpression<McBooleanDataValue>> restrictionPtr, MeTotalTypes type) {
		// Each new total is registered with the pane totals, which then evaluates it along with
		// the others.
		MiLayoutTotal total = new McLayoutTotal(totalName, titleExpression, restrictionPtr, type);
		paneTotals.addLayoutTotal(total);
		return total;
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(int row, MiIdentifier fieldId) {
		// Looks up the total by row position and the field's name; unknown fields give none.
		MiOpt<MiPaneFieldState> fieldState = getFieldState(fieldId);
		if (fieldState.isDefined()) {
			return paneTotals.getTotalCell(row, fieldState.get().getName());
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(MiKey totalName, MiIdentifier fieldId) {
		// Same lookup as above, by total name instead of row position.
		MiOpt<MiPaneFieldState> fieldState = getFieldState(fieldId);
		if (fieldState.isDefined()) {
			return paneTotals.getTotalCell(totalName, fieldState.get().getName());
		}
		return McOpt.none();
	}

	@Override
	public int getTotalsCount() {
		return paneTotals.getTotalsCount();
	}

	@Override
	public int getTotalsTitleColumnSpan() {
		return paneTotals.getTotalsTitleColumnSpan();
	}

	private <T> boolean isUpdateRequest(MiCallbackMethod<T> callback) {
		// Only UPDATE_ROW counts as an update request here.
		if (callback.getContext().getRequestType() == MeRequestType.UPDATE_ROW) {
			return true;
		}
		return false;
	}

	private <T> boolean isCheckError(MiCallbackMethod<T> callback) {
		// Check errors are recognized by their callback interface type.
		return callback instanceof MiCallbackMethod.MiErrorCallback;
	}
}
