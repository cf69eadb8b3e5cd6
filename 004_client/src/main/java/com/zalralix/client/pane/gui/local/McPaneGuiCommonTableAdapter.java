/*
 * Bridges a common-table state object to a table widget model. The widget pulls records, column
 * models, selection and cursor data through the MiTableWidgetModel methods, and its user actions
 * are passed on to the common table. The common table pushes changes back through the MiCallback
 * methods, which update local caches and fire change events to observers. createData or
 * createTotalsData rebuilds the record maps from the common table's rows, and column models are
 * created once per column id and then reused from caches. The current cell and the selection are
 * local snapshots that change only in callbacks such as currentCellChanged and
 * selectedCellsChanged, while subclasses supply the records and the tree structure.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.table.MeTableParts;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCommonTable;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCommonTable.MiCallback;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCommonTable.MiColumnsEditor;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiInternalPaneControl;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McStringUtil;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyModelsFactory;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter from common table state to table widget model
 */

abstract class McPaneGuiCommonTableAdapter extends McObserved implements MiTableWidgetModel, MiWidgetDisposedListener, MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McPaneGuiCommonTableAdapter.class);
	/**
	 * Source of all table state; set once in the constructor, which registers this adapter with it
	 * as either the table callback or the totals callback.
	 */
	private final MiCommonTable commonTable;
	/**
	 * Records keyed by their row index, from 0 to rowCount-1 for data rows; the blank row is built
	 * with rowCount as its index. The whole map is replaced by setAllRows.
	 */
	private final MiMap<Integer, MiTableWidgetRecord> allRecords = McTypeSafe.createHashMap();
	/*
	 * Fast access to records.
	 */
	private final MiMap<MiIdentifier, MiTableWidgetRecord> records = McTypeSafe.createHashMap();
	/**
	 * Taken from the main factory when the adapter is built; it makes the column models both for
	 * table columns and for totals.
	 */
	private final MiFieldGuiFactory fieldGuiFactory = McMainFactory.getInstance().getFieldGuiFactory();
	/**
	 * Column models keyed by field id, filled lazily by getColumnModelFromCache when isTotals is
	 * false, so each id keeps one model for the adapter's lifetime.
	 */
	private final MiMap<MiIdentifier, MiTableWidgetColumnModel> availableColumnsCache = McTypeSafe.createLinkedHashMap();
	/**
	 * Holds only the currently visible columns and is rebuilt by buildVisibleColumnsCache;
	 * getColumnModel reads from here, so it returns none until createData or columnsChanged has
	 * run.
	 */
	private final MiMap<MiIdentifier, MiTableWidgetColumnModel> visibleColumnsCache = McTypeSafe.createLinkedHashMap();
	/**
	 * Totals counterpart of availableColumnsCache, used when isTotals returns true.
	 */
	private final MiMap<MiIdentifier, MiTableWidgetColumnModel> totalsCache = McTypeSafe.createLinkedHashMap();

	/**
	 * Local copy of the cursor position as a row id and a column id; it is changed by callbacks
	 * and by emptyRowReached, not by the widget's setCurrentCell call.
	 */
	private MiTableCell currentCell = McCell.undefined();
	/**
	 * The cell held before the last change made by currentCellChanged; applyFocus and
	 * emptyRowReached replace currentCell without updating this field.
	 */
	private MiTableCell formerCurrentCell = McCell.undefined();

	/**
	 * Snapshot of the common table's selection, refreshed together with the other selection fields
	 * by updateSelectionCache.
	 */
	private final MiList<MiIdentifier> selectedRows = McTypeSafe.createArrayList();
	private final MiList<MiIdentifier> selectedColumns = McTypeSafe.createArrayList();
	private final MiList<MiTableCell> selectedCells = McTypeSafe.createArrayList();

	/**
	 * When true, isRowSelected, isColumnSelected and isSelected report every item as selected,
	 * whatever the lists hold.
	 */
	private boolean allSelected = false;
	/**
	 * Built last in the constructor because its own constructor reads the page size through this
	 * adapter, which needs commonTable to be set already.
	 */
	final McShowNumberManager showNumberManager;

	/**
	 * Shared mapping function that turns each wrapped field into its cached column model; used by
	 * getVisibleColumns and getGrossColumns.
	 */
	private final MiFunction<MiWrap<MiFieldState4Gui<?>>, MiTableWidgetColumnModel> modelFromCache = new MiFunction<MiWrap<MiFieldState4Gui<?>>, MiTableWidgetColumnModel>() {
		@Override
		public MiTableWidgetColumnModel apply(MiWrap<MiFieldState4Gui<?>> argument) {
			return getColumnModelFromCache(argument);
		}
	};

	McPaneGuiCommonTableAdapter(MiCommonTable commonTable) {
		this.commonTable = commonTable;
		// isTotals decides which callback slot of the common table this adapter takes.
		if(!isTotals())
			commonTable.registerTableCallback(this);
		else
			commonTable.registerTotalsCallback(this);
		showNumberManager = new McShowNumberManager(this);
	}

	/**
	 * Tree structure over the record indexes used by allRecords; implemented by subclasses.
	 */
	abstract boolean hasChildren(int index);

	abstract MiTableWidgetRecord<?>[] getChildren(int index);

	abstract MiTableWidgetRecord<?> getParent(int index);

	/**
	 * Visible columns in the common table's order, each mapped to the same cached model instance
	 * on every call.
	 */
	@Override
	public Iterable<MiTableWidgetColumnModel> getVisibleColumns() {
		MiRichIterable<MiWrap<MiFieldState4Gui<?>>> visibleColumns = commonTable.getVisibleColumns();
		return visibleColumns.map(modelFromCache);
	}

	@Override
	public void moveColumn(MiIdentifier columnId, int columnPoisition) {
		commonTable.moveColumn(columnId, columnPoisition);
	}

	/**
	 * Builds a fresh editor adapter on each call and registers it as the editor's callback, so the
	 * editor's change notifications reach the model returned here.
	 */
	@Override
	public MiTableWidgetColumnsEditorModel getColumnsEditor() {
		MiColumnsEditor columnsEditor = commonTable.getColumnsEditor();
		McColumnsEditorAdapter columnsEditorAdapter = new McColumnsEditorAdapter(columnsEditor);
		columnsEditor.registerColumnsEditorCallback(columnsEditorAdapter);
		return columnsEditorAdapter;
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getGrossColumns() {
		MiRichIterable<MiWrap<MiFieldState4Gui<?>>> grossColumns = commonTable.getGrossColumns();
		return grossColumns.map(modelFromCache);
	}

	/**
	 * Gives the model of the first visible column only: the loop returns on its first pass, and an
	 * empty column list gives none.
	 */
	@Override
	public MiOpt<MiTableWidgetColumnModel> getPickerColumn() {
		for(MiWrap<MiFieldState4Gui<?>> field : commonTable.getVisibleColumns()) {
			MiTableWidgetColumnModel columnWidgetModel = getColumnModelFromCache(field);
			return McOpt.opt(columnWidgetModel);
		}
		return McOpt.none();
	}

	@Override
	public void hideColumn(MiTableWidgetColumnModel column) {
		commonTable.hideColumn(column.getId());
	}

	/**
	 * Called when the widget moves into the last row. With records keyed 0 to 3 the size is 4, so
	 * key 3 is looked up; if that record is empty, the cursor moves onto it and keeps the current
	 * column.
	 */
	@Override
	public void emptyRowReached() {
		MiOpt<MiTableWidgetRecord> recordPtr = allRecords.getOptTS(allRecords.size() - 1);
		if(recordPtr.isDefined()) {
			MiTableWidgetRecord record = recordPtr.get();
			if(record.isEmpty()) {
				//Update the last dirty row to change when leaving it.
				updateLastDirtyRowWhenEnteringEmptyRow();

				currentCell = new McCell(record.getRowId().getId(), currentCell.getColumn());
				fireSimpleChanged(CURRENT_CELL_CHANGED);
			}
		}
	}

	/**
	 * Key size-2 is the last data row, 2 in that example; it is repainted only when the common
	 * table reports unsaved changes.
	 */
	private void updateLastDirtyRowWhenEnteringEmptyRow() {
		if(commonTable.isDirty()) {
			MiOpt<MiTableWidgetRecord> lastRecord = allRecords.getOptTS(allRecords.size() - 2);
			if(lastRecord.isDefined()) {
				int rowIndex = lastRecord.get().getRowIndex();
				fireRangeChanged(ROWS_CHANGED, rowIndex, rowIndex);
			}
		}
	}

	/**
	 * Only passes the request on and does not change currentCell itself; that happens in the
	 * callbacks. An empty record, the blank row, starts a new row in the given column instead of
	 * moving the cursor, and an undefined cell that marks the search row moves focus into the
	 * search row.
	 */
	@Override
	public void setCurrentCell(final MiTableCell cell, final boolean isDelay) {
		if(!isNavigationAllowed())
			return;

		if(cell.isDefined()) {
			final MiOpt<MiTableWidgetRecord> currentRecord = findRecord(cell);
			// A defined cell must match a loaded record; findRecord returns none otherwise and the
			// assertion fails.
			McAssert.assertDefined(currentRecord, "Unknown cell: " + cell);
			if(currentRecord.get().isEmpty())
				commonTable.initializeRow(cell.getColumn());
			else
				commonTable.setCurrentCell(currentRecord.get().getRowIndex(), cell.getColumn(), isDelay);
		} else if(cell.isSearchRow()) {
			commonTable.setFocusInSearchRow(cell.getColumn());
		}
	}

	/**
	 * Linear scan over all records that compares the cell's row id with each record's id; the
	 * first match wins.
	 */
	private MiOpt<MiTableWidgetRecord> findRecord(MiTableCell cell) {
		for(MiTableWidgetRecord record : getRecords()) {
			if(cell.getRow().compareTo(record.getRowId().getId()) == 0)
				return McOpt.opt(record);
		}
		return McOpt.none();
	}

	@Override
	public MiTableCell getCurrentCell() {
		return currentCell;
	}

	@Override
	public MiTableCell getFormerCurrentCell() {
		return formerCurrentCell;
	}

	@Override
	public MeTraverseMode getTraverseMode() {
		return commonTable.getTraverseMode();
	}

	@Override
	public void setTraverseMode(MeTraverseMode mode) {
		commonTable.setTraverseMode(mode);
	}

	/**
	 * Traversal starts from the row of the local current cell, not from the common table's own
	 * current row.
	 */
	@Override
	public void traverse(MeTraverseDirection dir) {
		commonTable.traverse(dir, currentCell.getRow());
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		MiOpt<Integer> sortedIndex = commonTable.getCurrentRow();
		return sortedIndex;
	}

	@Override
	public MiTableWidgetRecord getRecord(int index) {
		return allRecords.getTS(index);
	}

	@Override
	public MiCollection<MiTableWidgetRecord> getRecords() {
		return allRecords.valuesTS();
	}

	@Override
	public int getRecordCount() {
		return allRecords.size();
	}

	@Override
	public int getRowCount() {
		return commonTable.getRowCount();
	}

	/**
	 * The column cache is rebuilt first so getColumnModel works for the new records. Only root
	 * rows are returned; when the blank row is visible, the last array index (rowCount) is
	 * appended so the blank row comes last.
	 */
	@Override
	public MiTableWidgetRecord[] createData() {
		buildVisibleColumnsCache();
		MiTableWidgetRecord[] tableRecords = createTableRecords();
		setAllRows(tableRecords);
		MiList<Integer> rootRowIndexes = commonTable.getRootRowIndexes();
		if(commonTable.isEmptyRowVisible()) {
			rootRowIndexes.add(Integer.valueOf(tableRecords.length - 1));
		}
		return getRecordArray(rootRowIndexes);
	}

	/**
	 * Totals records are all returned as roots and also replace the contents of allRecords.
	 */
	@Override
	public MiTableWidgetRecord[] createTotalsData() {
		MiTableWidgetRecord[] totalRecords = createTableTotalsRecords();
		setAllRows(totalRecords);
		return totalRecords;
	}

	private void setAllRows(MiTableWidgetRecord<?>[] tableRecords) {
		// A null array leaves the previous records in place. Otherwise both allRecords and records
		// are cleared and refilled.
		if(tableRecords != null) {
			allRecords.clear();
			records.clear();
			for(MiTableWidgetRecord aRecord : tableRecords) {
				allRecords.put(aRecord.getRowIndex(), aRecord);
				records.put(aRecord.getRowId().getId(), aRecord);
			}
		}
	}

	/**
	 * Looks each index up in allRecords in the given order, giving one array entry per index.
	 */
	private MiTableWidgetRecord<?>[] getRecordArray(MiList<Integer> indexes) {
		MiList<MiTableWidgetRecord> result = McTypeSafe.createArrayList();
		for(final int i : indexes) {
			MiTableWidgetRecord aRecord = allRecords.getTS(i);
			result.add(aRecord);
		}
		return result.toArray(new MiTableWidgetRecord[result.size()]);
	}

	/**
	 * Keyed by field id in gross-column order, which the linked map keeps as insertion order.
	 */
	private MiMap<MiIdentifier, MiTableWidgetColumnModel> getGrossColumnModelMap() {
		MiMap<MiIdentifier, MiTableWidgetColumnModel> result = McTypeSafe.createLinkedHashMap();
		for(MiWrap<MiFieldState4Gui<?>> field : commonTable.getGrossColumns()) {
			result.put(field.unwrap().getId(), getColumnModelFromCache(field));
		}
		return result;
	}

	/**
	 * Picks the cache by isTotals, then returns the stored model or builds one with the field GUI
	 * factory and stores it, so each id gets one model. Table columns are built by
	 * createTableColumn and totals by createTotal.
	 */
	private MiTableWidgetColumnModel getColumnModelFromCache(MiWrap<MiFieldState4Gui<?>> field) {
		MiIdentifier id = field.unwrap().getId();
		if(!isTotals() && availableColumnsCache.containsKeyTS(id))
			return availableColumnsCache.getTS(id);
		else if(isTotals() && totalsCache.containsKeyTS(id))
			return totalsCache.getTS(id);
		else if(!isTotals()) {
			MiTableWidgetColumnModel newColumnModel = fieldGuiFactory.createTableColumn(field);
			availableColumnsCache.put(id, newColumnModel);
			return newColumnModel;
		} else {
			MiTableWidgetColumnModel newTotalColumnModel = fieldGuiFactory.createTotal(field);
			totalsCache.put(id, newTotalColumnModel);
			return newTotalColumnModel;
		}
	}

	/**
	 * Asks the subclass for one record per row index from 0 to rowCount-1. The blank row is built
	 * from the gross columns with index rowCount, so with 5 rows the array holds 6 records,
	 * indexes 0 to 5.
	 */
	private MiTableWidgetRecord<?>[] createTableRecords() {
		final int rowCount = commonTable.getRowCount();
		MiList<MiTableWidgetRecord<?>> result = McTypeSafe.createArrayList();
		for(int i = 0; i < rowCount; i++) {
			result.add(createGuiTableRecord(i));
		}
		if(commonTable.isEmptyRowVisible()) {
			result.add(McEmptyModelsFactory.getInstance().createTableRecord(getGrossColumns(), rowCount));
			return result.toArray(new MiTableWidgetRecord[rowCount + 1]);
		}
		return result.toArray(new MiTableWidgetRecord[rowCount]);
	}

	/**
	 * One record per totals index from 0 to getTotalsCount()-1; a count of zero gives an empty
	 * array.
	 */
	private MiTableWidgetRecord<?>[] createTableTotalsRecords() {
		final int count = commonTable.getTotalsCount();
		MiList<MiTableWidgetRecord<?>> result = McTypeSafe.createArrayList();
		for(int i = 0; i < count; i++) {
			result.add(createGuiTotalRecord(i));
		}
		return result.toArray(new MiTableWidgetRecord[count]);
	}

	abstract MiTableWidgetRecord createGuiTableRecord(int row);

	abstract MiTableWidgetRecord createGuiTotalRecord(int row);

	@Override
	public void sortColumn(MiIdentifier columnId) {
		commonTable.setSortColumn(columnId);
	}

	@Override
	public MiIdentifier getCurrentColumn() {
		return commonTable.getCurrentColumn();
	}

	@Override
	public MiIdentifier getSortColumnId() {
		return commonTable.getSortColumn();
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return commonTable.getSortOrder();
	}

	@Override
	public boolean isDefaultSorting() {
		return commonTable.isDefaultSorting();
	}

	@Override
	public boolean hasFocus() {
		return commonTable.hasFocus();
	}

	@Override
	public boolean isInWaitingState() {
		return commonTable.isWaiting();
	}

	@Override
	public boolean isTree() {
		return commonTable.isTree();
	}

	@Override
	public boolean isAdvancedSearch() {
		return commonTable.isAdvancedSearch();
	}

	@Override
	public boolean isMultiSelectSearch() {
		return commonTable.isMultiSelectSearch();
	}

	/**
	 * Returns false here; the constructor and the cache lookup branch on it to switch between
	 * table and totals behaviour.
	 */
	@Override
	public boolean isTotals() {
		return false;
	}

	MiMap<Integer, MiTableWidgetRecord> getAllRecords() {
		return allRecords;
	}

	@Override
	public String getId() {
		return commonTable.getName().asCanonical();
	}

	/**
	 * The index is a position among the visible columns; getModelAvailableColumnId does the same
	 * over the gross columns.
	 */
	@Override
	public MiOpt<MiIdentifier> getModelVisualColumnId(int idx) {
		return getColumnModelId(getVisibleColumns(), idx);
	}

	@Override
	public MiOpt<MiIdentifier> getModelAvailableColumnId(int idx) {
		return getColumnModelId(getGrossColumns(), idx);
	}

	@Override
	public int getRowOffset() {
		return commonTable.getRowOffset();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return commonTable.getTotalRowCount();
	}

	/**
	 * No cell spans more than one column; the map is always empty.
	 */
	@Override
	public MiMap<MiTableCell, Integer> getCellsColumnSpan() {
		return McTypeSafe.emptyMap();
	}

	@Override
	public void setPageOffset(int offset, int row) {
		commonTable.setPageOffset(offset, row);
	}

	@Override
	public McComboPickerWidgetModel getNumberPerPageChooser() {
		return showNumberManager.getShowNumberModel();
	}

	@Override
	public boolean canRevertSorting() {
		return commonTable.canRevertSorting();
	}

	@Override
	public void requestFocus() {
		commonTable.requestFocus();
	}

	@Override
	public void selectionChanged() {
		commonTable.selectionChanged();
	}

	/**
	 * Copies the iterable into a list so it can be indexed. An index below zero or past the end
	 * gives none; with three columns, index 2 gives the third id and index 3 gives none.
	 */
	private MiOpt<MiIdentifier> getColumnModelId(final Iterable<MiTableWidgetColumnModel> columns, int idx) {
		MiOpt<MiIdentifier> columnIdPtr = McOpt.none();
		MiList<MiTableWidgetColumnModel> columnsList = McTypeSafe.createArrayList();
		for(final Iterator<MiTableWidgetColumnModel> iterator = columns.iterator(); iterator.hasNext();) {
			final MiTableWidgetColumnModel column = iterator.next();
			columnsList.add(column);
		}
		if(idx >= 0 && idx < columnsList.size()) {
			columnIdPtr = McOpt.opt(columnsList.get(idx).getId());
		}
		return columnIdPtr;
	}

	@Override
	public MiIdentifier getRowIdColumn() {
		return commonTable.getRowIndexFieldId();
	}

	@Override
	public int getPageSize() {
		return commonTable.getPageSize();
	}

	/**
	 * Asks only the common table; moveRow repeats the same check before it moves.
	 */
	@Override
	public boolean isMoveRowAllowed(MiIdentifier source, MiIdentifier target) {
		return commonTable.isMoveEnabledForRow(source, target); // do we need the
																													 // source !=
																													 // target
																													 // test ?
	}

	@Override
	public void moveRow(MiIdentifier source, MiIdentifier target) {
		if(logger.isDebugEnabled())
			logger.debug("Move row {} to {}", source, target);

		if(commonTable.isMoveEnabledForRow(source, target)) //do we need the source != target test?
			commonTable.moveRow(source, target);
	}

	/**
	 * Detaches from the common table once the widget is gone, so callbacks stop reaching this
	 * adapter.
	 */
	@Override
	public void widgetDisposed() {
		commonTable.removeTableCallback();
	}

	@Override
	public void allRowsChanged(MeTableParts tableParts) {
		// The page-size box shows the size in use once the rows are in.
		showNumberManager.updateGuiFromModel();
		fireSimpleChanged(ALL_ROWS_CHANGED);
	}

	/**
	 * An empty or reversed range, with start after end, skips the row refresh, but the editor
	 * text-selection event fires either way.
	 */
	@Override
	public void rowsChanged(int startRow, int endRow) {
		if(startRow <= endRow)
			fireRangeChanged(ROWS_CHANGED, startRow, endRow);
		fireSimpleChanged(SELECT_TEXT_IN_EDITOR);
	}

	/**
	 * Rebuilds the cell from the common table's current row index and column; with no current row
	 * the row id is undefined. The former cell moves and the event fires only when the new cell
	 * differs, so repeated calls with the same position fire nothing.
	 */
	@Override
	public void currentCellChanged() {
		MiIdentifier currentRow = McIdentifier.undefined();
		MiOpt<Integer> rowIndex = commonTable.getCurrentRow();
		if(rowIndex.isDefined()) {
			currentRow = commonTable.getRowId(rowIndex.get()).getId();
		}
		MiIdentifier currentColumn = commonTable.getCurrentColumn();

		MiTableCell newCell = new McCell(currentRow, currentColumn);
		if(!newCell.equals(currentCell)) {
			formerCurrentCell = currentCell;
			currentCell = newCell;
			fireSimpleChanged(CURRENT_CELL_CHANGED);
		}
	}

	@Override
	public void focusedCellChanged(final MiTableCell cell) {
		fireValueChanged(FOCUSED_CELL_CHANGED, null, cell);
	}

	@Override
	public void startCellEditor() {
		fireSimpleChanged(START_CELL_EDITOR);
	}

	@Override
	public void cancelCellEditor() {
		fireSimpleChanged(CANCEL_CELL_EDITOR);
	}

	@Override
	public void readOnlyStateChanged() {
		fireSimpleChanged(READ_ONLY_STATE_CHANGED);
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void applyFocus(boolean parentHasFocus) {
		/*
		 * Checks whether the current column has changed and, if so, fires a current cell change.
		 */
		MiIdentifier currentColumn = commonTable.getCurrentColumn();
		if(!currentColumn.equalsTS(currentCell.getColumn())) {
			// The row id is kept and only the column changes; formerCurrentCell stays as it was.
			MiIdentifier first = currentCell.getRow();
			currentCell = new McCell(first, currentColumn);
			fireSimpleChanged(CURRENT_CELL_CHANGED);
		}
		if(parentHasFocus) {
			fireSimpleChanged(APPLY_FOCUS);
		}
	}

	/**
	 * The row is refreshed in the common table before currentCellChanged reads it, so the cell
	 * event carries the refreshed row, and RETRIEVE_FOCUS fires after it.
	 */
	@Override
	public void retrieveFocus() {
		commonTable.refreshCurrentRow();
		currentCellChanged();
		fireSimpleChanged(RETRIEVE_FOCUS);
	}

	/**
	 * Memory is reserved for the estimated table size before the column cache is rebuilt and
	 * observers are told that the columns changed.
	 */
	@Override
	public void columnsChanged() {
		final int tableSizeEstimate = McPaneGuiTableWidgetFactory.getTableSizeEstimate(commonTable);
		McGuiAllocationServiceFactory.getAllocationService().reserve(tableSizeEstimate);

		buildVisibleColumnsCache();

		fireSimpleChanged(COLUMNS_CHANGED);
	}

	/**
	 * Cleared first so hidden columns drop out; insertion order follows the visible column order.
	 */
	private void buildVisibleColumnsCache() {
		visibleColumnsCache.clear();
		for(final Iterator<MiTableWidgetColumnModel> iterator = getVisibleColumns().iterator(); iterator.hasNext();) {
			final MiTableWidgetColumnModel columnModel = iterator.next();
			visibleColumnsCache.put(columnModel.getId(), columnModel);
		}
	}

	@Override
	public void restrictionUpdated() {
		fireSimpleChanged(RESTRICTION_UPDATED);
	}

	/**
	 * Only brings the page-size box back in line; no row event is fired.
	 */
	@Override
	public void rowLimitChanged() {
		showNumberManager.updateGuiFromModel();
	}

	@Override
	public MeTableRowHeightMode getRowHeightMode() {
		return commonTable.getTableRowHeightMode();
	}

	@Override
	public int getRowHeight() {
		return commonTable.getTableRowHeight();
	}

	@Override
	public void expanded(int startIndex, int endIndex) {
		fireRangeChanged(ROWS_RANGE_EXPANDED, startIndex, endIndex);
	}

	@Override
	public void collapsed(int startIndex, int endIndex) {
		fireRangeChanged(ROWS_RANGE_COLLAPSED, startIndex, endIndex);
	}

	@Override
	public void expandedToLevel() {
		fireSimpleChanged(EXPANDED_TO_LEVEL);
	}

	@Override
	public void expandToLevel(MeTreeTableExpandLevel level, boolean isArrowKeysSelection) {
		commonTable.expandToLevel(level, isArrowKeysSelection);
	}

	@Override
	public MiList<Integer> getInstantlyCollapsed() {
		return commonTable.getInstantlyCollapsed();
	}

	@Override
	public MiList<Integer> getInstantlyExpanded() {
		return commonTable.getInstantlyExpanded();
	}

	@Override
	public void allRowsExpanded() {
		fireSimpleChanged(ALL_ROWS_EXPANDED);

	}

	@Override
	public boolean isNavigationAllowed() {
		return commonTable.isNavigationAllowed();
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return commonTable.isDragAndDropEnabled();
	}

	@Override
	public void updateSortColumn() {
		fireSimpleChanged(SORT_COLUMN_CHANGED);
	}

	/**
	 * The cache must be refreshed before SELECTION_CHANGED fires, because observers then call
	 * isSelected and the related checks, which read the cache.
	 */
	@Override
	public void selectedCellsChanged() {
		updateSelectionCache();
		fireSimpleChanged(SELECTION_CHANGED);
	}

	/**
	 * Replaces every selection field from the common table, so the lists never mix the old
	 * selection with the new one.
	 */
	private void updateSelectionCache() {
		selectedCells.clear();
		selectedColumns.clear();
		selectedRows.clear();
		allSelected = false;

		selectedCells.addAll(commonTable.getSelectedCells());
		selectedColumns.addAll(commonTable.getSelectedColumns());
		selectedRows.addAll(commonTable.getSelectedRows());
		allSelected = commonTable.isAllSelected();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(commonTable.getName().asString());
		if(isFilter())
			sb.append("_filter");
		return sb.toString();
	}

	@Override
	public void select(MeSelectionMode mode) {
		commonTable.select(mode);
	}

	@Override
	public void select(MiIdentifier item, MiIdentifier column) {
		commonTable.select(item, column);
	}

	/**
	 * Focus is requested first if the table lacks it, then the selection anchor is set.
	 */
	@Override
	public void setSelectionStartPoint(MiIdentifier item, MiIdentifier column, boolean additionalArea) {
		if(!hasFocus())
			commonTable.requestFocus();

		commonTable.setSelectionStartPoint(item, column, additionalArea);
	}

	@Override
	public void resetSelection() {
		commonTable.resetSelection();
	}

	/**
	 * Asks the common table directly, unlike isRowSelected and the other checks, which read the
	 * cached allSelected flag.
	 */
	@Override
	public boolean isAllSelected() {
		return commonTable.isAllSelected();
	}

	/**
	 * Flips the column's state based on the cached selection.
	 */
	@Override
	public void reverseColumnSelection(MiIdentifier column) {
		commonTable.setColumnSelected(column, !isColumnSelected(column));
	}

	@Override
	public void selectToColumn(MiIdentifier column) {
		commonTable.selectToColumn(column);
	}

	@Override
	public void selectToRecord(MiIdentifier item) {
		commonTable.selectToRow(item);
	}

	boolean isRowSelected(MiIdentifier id) {
		if(allSelected || selectedRows.containsTS(id))
			return true;
		return false;
	}

	@Override
	public boolean isColumnSelected(MiIdentifier id) {
		if(allSelected || selectedColumns.containsTS(id))
			return true;
		return false;
	}

	/**
	 * True when at least one cell is in the cached selection; the allSelected flag with no cells
	 * counts as no selection.
	 */
	@Override
	public boolean hasSelection() {
		return !selectedCells.isEmpty();
	}

	boolean isSelected(final MiTableCell cell) {
		if(allSelected || selectedCells.containsTS(cell))
			return true;
		return false;
	}

	/**
	 * Builds tab-separated text. With a selection, it writes a header line of the selected visible
	 * column titles, then one line per row that has selected cells; without one, it writes only
	 * the value of the current cell.
	 */
	@Override
	public String getSelection() {
		StringBuilder sb = new StringBuilder();
		if(hasSelection()) {
			appendColumnHeaders(sb);
			appendSelection(sb);
		} else {
			appendCurrentCell(sb);
		}
		return sb.toString();
	}

	/**
	 * Titles are written only when whole columns are selected, in visible column order, with tabs
	 * between them; a column with an undefined title still takes its tab slot.
	 */
	private void appendColumnHeaders(final StringBuilder sb) {
		if(selectedColumns.size() > 0) {
			int i = 0;
			for(final Iterator<MiTableWidgetColumnModel> iterator = getVisibleColumns().iterator(); iterator.hasNext();) {
				final MiTableWidgetColumnModel columnModel = iterator.next();
				final MiIdentifier id = columnModel.getId();
				if(id.isDefined() && selectedColumns.containsTS(id)) {
					if(i > 0)
						sb.append('\t');
					MiText title = columnModel.getColumnTitle();
					if(title.isDefined()) {
						sb.append(title);
					}
					i++;
				}
			}
		}
	}

	/**
	 * Visible column ids are collected once and passed down, so every row checks the same column
	 * order. Rows are walked from the root indexes, and appendRow goes down into the children.
	 */
	private void appendSelection(final StringBuilder sb) {
		final MiList<MiIdentifier> visibleColumns = McTypeSafe.createArrayList();
		for(MiWrap<MiFieldState4Gui<?>> miWrap : commonTable.getVisibleColumns().toList()) {
			visibleColumns.add(miWrap.unwrap().getId());
		}
		if(!selectedCells.isEmpty()) {
			for(Integer recordIndex : commonTable.getRootRowIndexes()) {
				MiOpt<MiTableWidgetRecord> recordPtr = allRecords.getOptTS(recordIndex);
				if(recordPtr.isDefined()) {
					appendRow(sb, recordPtr.get(), visibleColumns);
				}
			}
		}
	}

	/**
	 * Collects this row's selected cells in visible column order, then writes their copy values
	 * separated by tabs. A cell without a basic widget model writes nothing and adds no tab.
	 */
	private void appendRow(final StringBuilder sb, MiTableWidgetRecord record, final MiList<MiIdentifier> visibleColumns) {
		final MiIdentifier rowId = record.getRowId().getId();
		final MiList<MiTableCell> selRowCells = McTypeSafe.createArrayList();
		for(int j = 0; j < visibleColumns.size(); j++) {
			final MiIdentifier columnId = visibleColumns.get(j);
			final McCell mcCell = new McCell(rowId, columnId);
			if(selectedCells.containsTS(mcCell))
				selRowCells.add(mcCell);
		}
		if(!selRowCells.isEmpty()) {
			final int size = selRowCells.size();
			for(int i = 0; i < size; i++) {
				// Each written row starts with a newline unless the text already ends in one; on
				// an empty builder lastIndexOf gives -1 and length-1 is also -1, so the first line
				// gets no leading newline.
				if(i == 0 && sb.lastIndexOf("\n") != sb.length() - 1) {
					sb.append('\n');
				}
				final MiTableCell miTableCell = selRowCells.get(i);
				final MiOpt<?> cellModelOpt = record.getCellModel(miTableCell.getColumn());
				if(cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel) {
					sb.append(((MiBasicWidgetModel)cellModelOpt.get()).copyValue());
					if(i < size - 1)
						sb.append('\t');
				}
			}
		}
		// Children are added only when the record is expanded, so collapsed subtrees are left out
		// of the copied text.
		if(record.isExpanded() && record.hasChildren()) {
			for(MiTableWidgetRecord childRecord : record.getChildren()) {
				appendRow(sb, childRecord, visibleColumns);
			}
		}
	}

	/**
	 * Finds the record whose row index equals the common table's current row and appends its
	 * current-column value if that cell has a basic widget model; otherwise nothing is written.
	 */
	private void appendCurrentCell(final StringBuilder sb) {
		if(currentCell.isDefined()) {
			final MiOpt<Integer> currentRow = getCurrentRow();
			if(currentRow.isDefined()) {
				for(MiTableWidgetRecord record : allRecords.valuesTS()) {
					if(currentRow.get().equals(record.getRowIndex())) {
						MiOpt<?> cellModelOpt = record.getCellModel(currentCell.getColumn());
						if(cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel)
							sb.append(((MiBasicWidgetModel)cellModelOpt.get()).copyValue());
						break;
					}
				}
			}
		}
	}

	public boolean isFocusInSearchRow() {
		return commonTable.isFocusInSearchRow();
	}

	public boolean isSearchRowDirty() {
		return commonTable.isSearchRowDirty();
	}

	public void clearSearchRow() {
		commonTable.clearSearchRow();
	}

	/**
	 * Wraps the pane control in a new focus model adapter on each call; gives none when the common
	 * table has no such control.
	 */
	@Override
	public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType type, final MiKey internalControlName) {
		MiOpt<MiInternalPaneControl> ptr = commonTable.getInternalPaneControl(type, internalControlName);
		if(ptr.isDefined()) {
			return McOpt.opt((MiInternalWidgetFocusModel)new McInternalWidgetFocusModelAdapter(ptr.get()));
		}
		return McOpt.none();
	}

	public boolean isFocusInPaneControl() {
		return commonTable.isFocusInPaneControl();
	}

	@Override
	public MeTreeTableExpandLevel getExpandLevel() {
		return commonTable.getExpandLevel();
	}

	/**
	 * In the search row, the model comes from the column's search editor; otherwise it comes from
	 * the record that records holds for the current row id. Returns null when no model is found,
	 * for example for an undefined column or a row that is not loaded, so callers must check for
	 * null.
	 */
	@Override
	public MiBasicWidgetModel getEditorModel() {
		if(isFocusInSearchRow()) {
			final MiOpt<MiTableWidgetColumnModel> columnModel = getColumnModel(currentCell.getColumn());
			if(columnModel.isDefined())
				return columnModel.get().getSearchRowEditorModel();
		} else {
			final MiIdentifier row = currentCell.getRow();
			if(records.containsKeyTS(row)) {
				MiTableWidgetRecord currentRecord = records.getTS(row);
				final MiIdentifier column = currentCell.getColumn();
				if(column.isDefined()) {
					final MiOpt<?> cellModelOpt = currentRecord.getCellModel(column);
					if(cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel)
						return (MiBasicWidgetModel)cellModelOpt.get();
				}
			}
		}
		return null;
	}

	@Override
	public MiOpt<MiTableWidgetColumnModel> getColumnModel(final MiIdentifier columnId) {
		return visibleColumnsCache.getOptTS(columnId);
	}

	@Override
	public void selectTextInEditor() {
		fireSimpleChanged(SELECT_TEXT_IN_EDITOR);
	}

	/**
	 * A null editor model gives none.
	 */
	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		MiBasicWidgetModel editorModel = getEditorModel();
		if(editorModel != null) {
			return editorModel.getSelectedTextInFocusedFieldState();
		}
		return McOpt.none();
	}

	/**
	 * Keeps the page-size combo box in step with the table's page size. The combo items and
	 * actualValues are built from the same preference array, so combo index i stands for
	 * actualValues[i].
	 */
	static final class McShowNumberManager {

		private final McComboPickerWidgetModel showNumberModel;
		private final int[] actualValues;
		private final McPaneGuiCommonTableAdapter paneStateAdapter;

		McShowNumberManager(final McPaneGuiCommonTableAdapter paneStateAdapter) {
			this.paneStateAdapter = paneStateAdapter;
			// The combo id is the default id with a fixed prefix in front of it.
			showNumberModel = new McComboPickerWidgetModel() {
				@Override
				public String getId() {
					return "filteritemsnumber_" + super.getId();
				}
			};
			final Integer[] pageSizes = McSearchPreferencePage.getPageSizes();
			showNumberModel.setItems(McStringUtil.toStringArray(pageSizes));
			actualValues = this.createActualValues(pageSizes);
			updateGuiFromModel();
		}

		/**
		 * Unboxes each value; a null element would throw a NullPointerException.
		 */
		int[] createActualValues(Integer[] integerValues) {
			int[] result = new int[integerValues.length];
			for(int i = 0; i < integerValues.length; i++) {
				result[i] = integerValues[i];
			}
			return result;
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException for an index outside the combo items.
		 */
		int convertGuiIndexToActualValue(final int limitIndex) {
			return actualValues[limitIndex];
		}

		/**
		 * Returns the position of value in actualValues; a value not in the list maps to the last
		 * position. With sizes 10, 25 and 50, a value of 25 gives 1 and 30 gives 2; with no sizes
		 * it gives -1.
		 */
		private int convertActualValueToGuiIndex(final int value) {
			int result = 0;
			for(Integer i : actualValues) {
				if(i == value)
					return result;
				result++;
			}
			return actualValues.length - 1;
		}

		private McComboPickerWidgetModel getShowNumberModel() {
			return showNumberModel;
		}

		/**
		 * Reads the page size from the common table through the adapter and selects the matching
		 * combo entry.
		 */
		private void updateGuiFromModel() {
			showNumberModel.select(convertActualValueToGuiIndex(paneStateAdapter.getPageSize()));
		}
	}

	/**
	 * Bridge between the columns editor state and the widget's columns editor model. Each edit
	 * goes to the editor state, and the editor's change callback fires COLUMNS_EDITOR_CHANGED to
	 * the widget.
	 */
	private final class McColumnsEditorAdapter extends McObserved
			implements MiTableWidgetColumnsEditorModel, com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCommonTable.MiColumnsEditor.MiCallback {
		private final MiColumnsEditor columnsEditor;

		public McColumnsEditorAdapter(MiColumnsEditor columnsEditor) {
			this.columnsEditor = columnsEditor;
		}

		/**
		 * Uses the outer adapter's column model cache, so the editor shows the same column model
		 * instances as the table.
		 */
		@Override
		public MiMap<MiIdentifier, MiTableWidgetColumnModel> getGrossColumnMap() {
			return getGrossColumnModelMap();
		}

		@Override
		public MiList<MiIdentifier> getHiddenColumns() {
			return columnsEditor.getHiddenColumns();
		}

		@Override
		public MiList<MiIdentifier> getVisibleColumns() {
			return columnsEditor.getVisibleColumns();
		}

		@Override
		public void hideColumn(MiIdentifier columnId) {
			columnsEditor.hideColumn(columnId);
		}

		@Override
		public void moveColumn(MiIdentifier columnId, int columnPoisition) {
			columnsEditor.moveColumn(columnId, columnPoisition);
		}

		@Override
		public void applyColumnsChooser() {
			columnsEditor.applyColumnsChooser();
		}

		@Override
		public void revertToDefaultColumns() {
			columnsEditor.revertToDefaultColumns();
		}

		@Override
		public void showColumn(MiIdentifier columnId) {
			columnsEditor.showColumn(columnId);
		}

		@Override
		public void columnsChanged() {
			fireSimpleChanged(COLUMNS_EDITOR_CHANGED);
		}

		@Override
		public void cancelDialog() {
			columnsEditor.cancelDialog();
		}

	}
}
