/*
 * Declares everything a table widget reads from its model and tells it, grouped as columns,
 * records, current cell and editing, focus, sorting, paging, search, row moving, tree expansion
 * and selection. The widget asks each record for a cell model by column id and gets the editor of
 * the current cell from getEditorModel. User actions come back as calls such as setCurrentCell,
 * sortColumn, setPageOffset or select. The page size is chosen through the combo model that
 * getNumberPerPageChooser returns.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McRangeChangeId;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;

/**
 * A table pane as the table widget sees it: columns, a page of records, the current cell,
 * sorting, selection and paging. Changes reach the widget as change events.
 */
public interface MiTableWidgetModel extends MiObserved {

	McSimpleChangeId ALL_ROWS_CHANGED = new McSimpleChangeId("all rows changed");
	/**
	 * A range change id, unlike ALL_ROWS_CHANGED, which is a simple id.
	 */
	McRangeChangeId ROWS_CHANGED = new McRangeChangeId("rows changed");
	McSimpleChangeId COLUMNS_CHANGED = new McSimpleChangeId("columns changed");
	McSimpleChangeId CURRENT_CELL_CHANGED = new McSimpleChangeId("current cell changed");
	/**
	 * Unlike CURRENT_CELL_CHANGED, this id carries a cell of type MiTableCell as its value.
	 */
	McValueChangeId<MiTableCell> FOCUSED_CELL_CHANGED = new McValueChangeId<MiTableCell>("focused cell changed");
	McSimpleChangeId START_CELL_EDITOR = new McSimpleChangeId("start cell editor");
	McSimpleChangeId CANCEL_CELL_EDITOR = new McSimpleChangeId("cancel cell editor");
	McSimpleChangeId SELECT_TEXT_IN_EDITOR = new McSimpleChangeId("select text in editor");
	McSimpleChangeId READ_ONLY_STATE_CHANGED = new McSimpleChangeId("read-only state changed");
	/**
	 * A separate id from the column model's WAITING_STATE_CHANGED, although the names match.
	 */
	McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("waiting state changed");
	McSimpleChangeId APPLY_FOCUS = new McSimpleChangeId("apply focus");
	McSimpleChangeId RETRIEVE_FOCUS = new McSimpleChangeId("retrieve focus");
	McSimpleChangeId RESTRICTION_UPDATED = new McSimpleChangeId("restriction updated");
	/**
	 * Expansion and collapse use range ids, while EXPANDED_TO_LEVEL and ALL_ROWS_EXPANDED are
	 * simple ids.
	 */
	McRangeChangeId ROWS_RANGE_EXPANDED = new McRangeChangeId("rows expanded");
	McRangeChangeId ROWS_RANGE_COLLAPSED = new McRangeChangeId("rows collapsed");
	McSimpleChangeId EXPANDED_TO_LEVEL = new McSimpleChangeId("expanded to level");
	McSimpleChangeId ALL_ROWS_EXPANDED = new McSimpleChangeId("all rows expanded");
	McSimpleChangeId SORT_COLUMN_CHANGED = new McSimpleChangeId("sort column changed");
	McSimpleChangeId SELECTION_CHANGED = new McSimpleChangeId("selection changed");

	String getId();

	boolean isFilter();

	boolean isTree();

	boolean isTotals();

	boolean showEmptyTableMessage();

	// columns

	Iterable<MiTableWidgetColumnModel> getVisibleColumns();

	Iterable<MiTableWidgetColumnModel> getGrossColumns();

	/**
	 * An empty MiOpt when no column has the given id.
	 */
	MiOpt<MiTableWidgetColumnModel> getColumnModel(MiIdentifier columnId);

	MiOpt<MiTableWidgetColumnModel> getPickerColumn();

	/**
	 * Both lookups turn a position into a column id and give an empty MiOpt when none is found.
	 */
	MiOpt<MiIdentifier> getModelVisualColumnId(int index);

	MiOpt<MiIdentifier> getModelAvailableColumnId(int index);

	void moveColumn(MiIdentifier columnId, int columnPosition);

	void hideColumn(MiTableWidgetColumnModel column);

	MiTableWidgetColumnsEditorModel getColumnsEditor();

	MiIdentifier getRowIdColumn();

	// records

	MiTableWidgetRecord[] createData();

	MiTableWidgetRecord[] createTotalsData();

	/**
	 * getRecord, getRecords, createData and createTotalsData all use the raw record type, so the
	 * cell model type is not checked here.
	 */
	MiTableWidgetRecord getRecord(int index);

	MiCollection<MiTableWidgetRecord> getRecords();

	int getRecordCount();

	int getRowCount();

	/**
	 * Keyed by cell; the integer is how many columns that cell spans.
	 */
	MiMap<MiTableCell, Integer> getCellsColumnSpan();

	MeTableRowHeightMode getRowHeightMode();

	int getRowHeight();

	// current cell and editing

	MiTableCell getCurrentCell();

	MiTableCell getFormerCurrentCell();

	void setCurrentCell(MiTableCell cell, boolean isDelay);

	/**
	 * Optional, because the table may have no current row.
	 */
	MiOpt<Integer> getCurrentRow();

	MiIdentifier getCurrentColumn();

	MiBasicWidgetModel getEditorModel();

	void emptyRowReached();

	MeTraverseMode getTraverseMode();

	void setTraverseMode(MeTraverseMode mode);

	void traverse(MeTraverseDirection direction);

	boolean isNavigationAllowed();

	boolean isInWaitingState();

	/**
	 * Typed as Object, so the shape of the saved text selection is left to the implementation.
	 */
	MiOpt<Object> getSelectedTextInFocusedFieldState();

	// focus

	boolean hasFocus();

	void requestFocus();

	void selectionChanged();

	/**
	 * An empty MiOpt when there is no focus model for that type and internal control name.
	 */
	MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(MeInternalWidgetFocusType type, MiKey internalControlName);

	// sorting

	void sortColumn(MiIdentifier columnId);

	MiIdentifier getSortColumnId();

	MeTableSortOrder getSortOrder();

	boolean isDefaultSorting();

	boolean canRevertSorting();

	// paging

	int getRowOffset();

	int getPageSize();

	/**
	 * Optional, so code must handle a table whose total row count is not given.
	 */
	MiOpt<Integer> getTotalRowCount();

	void setPageOffset(int offset, int row);

	/**
	 * The concrete combo model whose items and selection index back the page-size choice;
	 * MiFilterPaneWidgetModel.setPageSize takes a position in this chooser.
	 */
	McComboPickerWidgetModel getNumberPerPageChooser();

	// search

	boolean isAdvancedSearch();

	boolean isMultiSelectSearch();

	/** True while the current cell is in a filter's search row. */
	boolean isFocusInSearchRow();

	// moving rows

	boolean isDragAndDropEnabled();

	/**
	 * Both take row identifiers, not row indexes.
	 */
	boolean isMoveRowAllowed(MiIdentifier source, MiIdentifier target);

	void moveRow(MiIdentifier source, MiIdentifier target);

	// tree

	MeTreeTableExpandLevel getExpandLevel();

	void expandToLevel(MeTreeTableExpandLevel level, boolean isArrowKeysSelection);

	/**
	 * Row indexes, returned as integers.
	 */
	MiList<Integer> getInstantlyExpanded();

	MiList<Integer> getInstantlyCollapsed();

	// selection

	void select(MeSelectionMode mode);

	/**
	 * Cells here are addressed by row and column identifiers, not by positions.
	 */
	void select(MiIdentifier row, MiIdentifier column);

	void setSelectionStartPoint(MiIdentifier row, MiIdentifier column, boolean additionalArea);

	void selectToColumn(MiIdentifier column);

	void selectToRecord(MiIdentifier row);

	void reverseColumnSelection(MiIdentifier column);

	void resetSelection();

	boolean isAllSelected();

	boolean isColumnSelected(MiIdentifier columnId);

	boolean hasSelection();

	/** The selected cells as tab separated text, for copying. */
	String getSelection();
}
