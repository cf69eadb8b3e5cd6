/*
 * Tracks which cells, rows and columns of a table pane are selected, in two layers: committed
 * sets, and a live range spanning from the anchor cell `start` to a target cell. Range operations
 * rebuild the range sets. Then `checkSelection` recomputes the all-selected flag and the
 * `min`/`max` corner cells, and the table's GUI callback is told that the selection changed.
 * `setSelectionStartPoint` has to come before a new range, because it either commits the current
 * range into the committed sets or clears everything. Keyboard modes pass through
 * `select(MeSelectionMode)`, which derives a destination from `start`, `min` and `max` and
 * re-enters `selectToCell`.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

public class McSelectionManager {
	/**
	 * Orders cells by their row's position in the sorter's row list, then by their column's
	 * position in the visible field list. Both lists are captured once at construction, so
	 * `checkSelection` builds a fresh comparator each time it runs.
	 */
	private final class McCellComparator implements Comparator<MiTableCell> {

		final MiList<MiIdentifier> visibleColumns = McTypeSafe.createArrayList();
		final MiList<MiIdentifier> rows;

		private McCellComparator() {
			MiList<MiPaneFieldState> visibleFieldList = table.getVisibleFieldList();
			for(final MiPaneFieldState state : visibleFieldList) {
				visibleColumns.add(state.getId());
			}
			rows = table.getPaneSearchHandler().getTableSorter().getRows();
		}

		@Override
		public int compare(final MiTableCell o1, final MiTableCell o2) {
			if(o1 == null) {
				return -1;
			} else if(o2 == null) {
				return 1;
			}
			// Row positions come from the sorter's row list, so cells follow the sorted order
			// rather than the order they were added.
			final int r1 = rows.indexOfTS(o1.getRow());
			final int r2 = rows.indexOfTS(o2.getRow());
			if(r1 > r2) {
				return 1;
			} else if(r1 < r2) {
				return -1;
			}
			final MiIdentifier column1 = o1.getColumn();
			// When the first cell's column is undefined or not visible, the method falls through
			// and orders that cell before the other one.
			if(column1.isDefined() && visibleColumns.containsTS(column1)) {
				final MiIdentifier column2 = o2.getColumn();
				if(column2.isDefined()==false&&visibleColumns.containsTS(column2)==false) {
					return 1;
				}
				final int c1 = visibleColumns.indexOfTS(column1);
				final int c2 = visibleColumns.indexOfTS(column2);
				if(c1 > c2) {
					return 1;
				} else if(c1 < c2) {
					return -1;
				}
				return 0;
			}
			return -1;
		}
	}

	/**
	 * Set by `checkSelection` and `selectAll`; it is true only when the union of `selected` and
	 * `selectedRange` has exactly rows × visible columns distinct cells.
	 */
	private boolean allSelected;
	/**
	 * Shared "none" value for the last-selected row and column and for start-point fallbacks; it
	 * is tested with `isDefined` rather than null.
	 */
	private static final MiIdentifier undefined;
	static {
		undefined = McIdentifier.undefined();
	}
	private final McPaneStateCommonTable table;
	/**
	 * Anchor of the range being extended; every range is rebuilt from this cell to the target.
	 */
	private MiTableCell start;
	/**
	 * Most recent range target; `select(item, column)` borrows a missing coordinate from it.
	 */
	private MiTableCell last;
	/**
	 * Extreme cells of `selectedRange` under `McCellComparator`, used to tell which corner is
	 * opposite the anchor.
	 */
	private MiTableCell max;
	private MiTableCell min;
	/**
	 * Committed cells; the `*Range` sets hold only the range currently being extended until one of
	 * the setters merges them in.
	 */
	private final MiSet<MiTableCell> selected;
	private final MiSet<MiTableCell> selectedRange;
	private final MiSet<MiIdentifier> selectedColumns;
	private final MiSet<MiIdentifier> selectedColumnsRange;
	private final MiSet<MiIdentifier> selectedRows;
	private final MiSet<MiIdentifier> selectedRowsRange;
	/**
	 * Last row or column toggled on; `selectToColumn` and `selectToRow` prefer these as their
	 * anchor.
	 */
	private MiIdentifier lastSelectedColumn;
	private MiIdentifier lastSelectedRow;

	public McSelectionManager(final McPaneStateCommonTable paneState) {
		allSelected = false;
		start = McCell.undefined();
		last = McCell.undefined();
		max = McCell.undefined();
		min = McCell.undefined();
		selected = McTypeSafe.createHashSet();
		selectedRange = McTypeSafe.createHashSet();
		selectedColumns = McTypeSafe.createHashSet();
		selectedColumnsRange = McTypeSafe.createHashSet();
		selectedRows = McTypeSafe.createHashSet();
		selectedRowsRange = McTypeSafe.createHashSet();
		lastSelectedColumn = undefined;
		lastSelectedRow = undefined;
		table = paneState;
	}

	/**
	 * Extends the range to a cell. When one coordinate is undefined, it is taken from `last`, so
	 * an undefined row with a defined column extends to (last row, column). If neither coordinate
	 * is defined, or `last` lacks the needed one, nothing happens.
	 */
	void select(final MiIdentifier item, final MiIdentifier column) {
		if(item.isDefined()&&column.isDefined()) {
			selectToCell(item, column);
		} else if(item.isDefined()==false&&column.isDefined()&&last.getRow().isDefined()) {
			selectToCell(last.getRow(), column);
		} else if(item.isDefined()&&column.isDefined()==false&&last.getColumn().isDefined()) {
			selectToCell(item, last.getColumn());
		}
	}

	/**
	 * Variant used by keyboard modes; after extending the range it also reports the target as the
	 * focused cell. Undefined cells are ignored.
	 */
	private void selectToCell(final MiTableCell cell) {
		if(cell.isDefined()) {
			selectToCell(cell.getRow(), cell.getColumn());
			table.getPaneGuiTableCallback().focusedCellChanged(cell);
		}
	}

	/**
	 * Rebuilds the range from scratch: it clears the three range sets, then adds every (row,
	 * column) between `start` and the target. A row counts as fully selected only if the range
	 * covers all visible columns, and a column only if it covers all rows. Example: 10 rows × 4
	 * columns with a range of 3 rows over all 4 columns gives 12 cells and 3 full rows, but no
	 * full column.
	 */
	private void selectToCell(final MiIdentifier item, final MiIdentifier column) {
		selectedRange.clear();
		selectedColumnsRange.clear();
		selectedRowsRange.clear();
		final MiSet<MiIdentifier> columnsInRange = table.getVisibleColumnsBeth(start.getColumn(), column);
		final MiList<MiIdentifier> rowsInRnage = table.getRowsBeth(start.getRow(), item);

		final int rowsCount = table.getRowsCount();
		final int visibleColumnsCount = table.getVisibleColumnsCount();

		for(final MiIdentifier sortRowId : rowsInRnage) {

			if(visibleColumnsCount==columnsInRange.size()) {
				selectedRowsRange.add(sortRowId);
			}
			for(final MiIdentifier columnId : columnsInRange) {
				if(rowsCount==rowsInRnage.size()) {
					selectedColumnsRange.add(columnId);
				}
				final McCell cell = new McCell(sortRowId, columnId);
				selectedRange.add(cell);
			}
		}
		// Recorded before `checkSelection` so that later one-coordinate calls can reuse this
		// target.
		last = new McCell(item, column);

		checkSelection();
		table.getPaneGuiTableCallback().selectedCellsChanged();
	}

	/**
	 * Counts the distinct cells across both layers against rows × visible columns. For example, 5
	 * rows × 3 columns needs 15 cells. The hash set keeps a cell held in both layers from being
	 * counted twice. With zero rows or zero columns the flag is false.
	 */
	private void checkSelection() {
		final int visibleColumnCount = table.getVisibleColumnsCount();
		final int visibleRowCount = table.getRowsCount();
		if((visibleColumnCount>0)&&(visibleRowCount>0)) {
			final MiSet<MiTableCell> distinctCells = McTypeSafe.createHashSet();
			distinctCells.addAll(selected);
			distinctCells.addAll(selectedRange);
			allSelected = (distinctCells.size()==(visibleRowCount*visibleColumnCount));
		} else {
			allSelected = false;
		}
		// The corners are recomputed only from the range; with no range they become undefined, so
		// `getDestination` must not be reached then, which `select(mode)` ensures.
		if(!selectedRange.isEmpty()) {
			final McCellComparator cellComparator = new McCellComparator();
			max = Collections.max(selectedRange, cellComparator);
			min = Collections.min(selectedRange, cellComparator);
		} else {
			max = McCell.undefined();
			min = McCell.undefined();
		}
	}

	/**
	 * Starts a new range at (item, column) and resets `last`. With `additionalArea` the previous
	 * range is committed so it survives the next rebuild, and the range sets stay filled until
	 * `selectToCell` clears them. Otherwise the whole selection is cleared.
	 */
	void setSelectionStartPoint(final MiIdentifier item, final MiIdentifier column, final boolean additionalArea) {
		start = new McCell(item, column);
		last = McCell.undefined();
		if(additionalArea) {
			selected.addAll(selectedRange);
			selectedColumns.addAll(selectedColumnsRange);
			selectedRows.addAll(selectedRowsRange);
		} else {
			clearSelection();
		}
	}

	/**
	 * Moves the anchor to the table's current column and current row index (mapped to its
	 * identifier), leaving either coordinate undefined if the table has none, then reports the
	 * anchor as focused. Selection sets are untouched.
	 */
	void resetStartPoint() {
		MiIdentifier col = undefined;
		final MiIdentifier currentColumn = table.getCurrentColumn();
		if(currentColumn.isDefined()) {
			col = currentColumn;
		}

		MiIdentifier row = undefined;
		final MiOpt<Integer> currentRow = table.getCurrentRow();
		if(currentRow.isDefined()) {
			row = table.getRowId(currentRow.get()).getId();
		}
		start = new McCell(row, col);
		table.getPaneGuiTableCallback().focusedCellChanged(start);
	}

	/**
	 * Looks only at the cell sets; row and column sets are not consulted.
	 */
	private boolean hasSelection() {
		if(selected.isEmpty()&&selectedRange.isEmpty()) {
			return false;
		}
		return true;
	}

	boolean isAllSelected() {
		return allSelected;
	}

	/**
	 * Clears all six sets and notifies the GUI only when cells were selected, so an empty
	 * selection triggers no refresh.
	 */
	void clearSelection() {
		if(hasSelection()) {
			allSelected = false;
			selected.clear();
			selectedColumns.clear();
			selectedRows.clear();
			selectedRange.clear();
			selectedColumnsRange.clear();
			selectedRowsRange.clear();
			table.getPaneGuiTableCallback().selectedCellsChanged();
		}
	}

	/**
	 * Drops the range cells together with the column range; the row range set is kept.
	 */
	void clearColumnRange() {
		selectedRange.clear();
		selectedColumnsRange.clear();
	}

	/**
	 * Drops the range cells together with the row range; the column range set is kept.
	 */
	void clearRowRange() {
		selectedRange.clear();
		selectedRowsRange.clear();
	}

	/**
	 * Commits every (row, visible column) pair directly into the committed sets. On a table with
	 * no rows or no visible columns it only clears, without setting the flag or notifying.
	 */
	private void selectAll() {
		clearSelection();
		final MiList<MiPaneFieldState> visibleColumns = table.getVisibleFieldList();
		final MiList<MiIdentifier> rows = table.getRows();
		for(final MiIdentifier sortRowId : rows) {
			for(final MiPaneFieldState column : visibleColumns) {
				final MiIdentifier columnId = column.getId();
				selected.add(new McCell(sortRowId, columnId));
				if(!selectedColumns.containsTS(columnId)) {
					selectedColumns.add(columnId);
				}
			}
			if(!selectedRows.containsTS(sortRowId)) {
				selectedRows.add(sortRowId);
			}
		}
		if(rows.isEmpty()==false&&visibleColumns.isEmpty()==false) {
			allSelected = true;
			table.getPaneGuiTableCallback().selectedCellsChanged();
		}
	}

	/**
	 * Toggles a whole row. It first commits the current range; if no row is committed afterwards,
	 * the cell and column selection is discarded, so a row toggle made while no row is selected
	 * replaces a cell selection instead of adding to it. Selecting sets the anchor at the row's
	 * last visible column; deselecting clears the anchor. With no visible columns it stops after
	 * editing the cells.
	 */
	void setRowSelected(final MiIdentifier rowId, final boolean rowSelected) {
		selected.addAll(selectedRange);
		selectedRows.addAll(selectedRowsRange);
		if(selectedRows.isEmpty()) {
			selected.clear();
			selectedColumns.clear();
		}
		final MiList<MiPaneFieldState> visibleColumns = table.getVisibleFieldList();
		for(final MiPaneFieldState column : visibleColumns) {
			final McCell cell = new McCell(rowId, column.getId());
			if(selected.containsTS(cell)) {
				if(!rowSelected) {
					selected.removeTS(cell);
				}
			} else if(rowSelected) {
				selected.add(cell);
			}
		}
		if(visibleColumns.size()>0) {
			if(rowSelected) {
				selectedRows.add(rowId);
				lastSelectedRow = rowId;
				final MiIdentifier lastColumn = visibleColumns.get(visibleColumns.size()-1).getId();
				start = new McCell(rowId, lastColumn);
			} else {
				selectedRows.removeTS(rowId);
				clearColumnRange();
				if(rowId.equalsTS(lastSelectedRow)) {
					lastSelectedRow = undefined;
				}
				start = McCell.undefined();
			}
			// The range was already merged at the top, so clearing it leaves the row's cells only
			// in `selected`.
			clearRowRange();
			checkSelection();
			table.getPaneGuiTableCallback().selectedCellsChanged();
		}
	}

	/**
	 * Toggles a whole column the same way `setRowSelected` toggles a row, with the anchor at the
	 * table's first row. With no rows it stops after the cell loop.
	 */
	void setColumnSelected(final MiIdentifier column, final boolean columnSelected) {
		selected.addAll(selectedRange);
		selectedColumns.addAll(selectedColumnsRange);
		if(selectedColumns.isEmpty()) {
			selected.clear();
			selectedRows.clear();
		}
		final MiList<MiIdentifier> rows = table.getRows();
		for(final MiIdentifier row : rows) {
			final McCell cell = new McCell(row, column);
			if(selected.containsTS(cell)) {
				if(!columnSelected) {
					selected.removeTS(cell);
				}
			} else if(columnSelected) {
				selected.add(cell);
			}
		}
		if(rows.isEmpty()==false) {
			if(columnSelected) {
				selectedColumns.add(column);
				lastSelectedColumn = column;
				final MiIdentifier firstRow = rows.isEmpty() ? McIdentifier.undefined() : rows.get(0);
				start = new McCell(firstRow, column);
			} else {
				selectedColumns.removeTS(column);
				clearRowRange();
				if(column.equalsTS(lastSelectedColumn)) {
					lastSelectedColumn = undefined;
				}
				start = McCell.undefined();
			}
			clearColumnRange();
			checkSelection();
			table.getPaneGuiTableCallback().selectedCellsChanged();
		}
	}

	/**
	 * Makes the range every row across the visible columns between the start column and
	 * `toColumn`. It does nothing if either column is undefined. The row range set survives
	 * `clearColumnRange`. The column range, recheck and notification happen only when rows exist.
	 */
	void selectToColumn(final MiIdentifier toColumn) {
		if(toColumn.isDefined()) {
			final MiIdentifier fromColumn = getStartColumn();
			if(fromColumn.isDefined()) {
				final MiSet<MiIdentifier> columnsInRange = table.getVisibleColumnsBeth(fromColumn, toColumn);
				MiIdentifier columnId;
				MiIdentifier rowId;
				final MiList<MiIdentifier> rows = table.getRows();
				clearColumnRange();
				for(final Iterator<MiIdentifier> it = columnsInRange.iterator(); it.hasNext();) {
					columnId = it.next();
					for(final Iterator<MiIdentifier> it1 = rows.iterator(); it1.hasNext();) {
						rowId = it1.next();
						final McCell cell = new McCell(rowId, columnId);
						selectedRange.add(cell);
					}
				}
				if(rows.isEmpty()==false) {
					selectedColumnsRange.addAll(columnsInRange);
					checkSelection();
					table.getPaneGuiTableCallback().selectedCellsChanged();
				}
			}
		}
	}

	/**
	 * Anchor preference: the last column toggled on, else the table's current column, else
	 * undefined.
	 */
	private MiIdentifier getStartColumn() {
		MiIdentifier column = undefined;
		if(lastSelectedColumn.isDefined()) {
			column = lastSelectedColumn;
		} else {
			final MiIdentifier currentId = table.getCurrentColumn();
			if(currentId.isDefined()) {
				column = currentId;
			}
		}
		return column;
	}

	/**
	 * Makes the range every visible column across the rows between the start row and `toItem`. It
	 * does nothing if either row is undefined. Full rows, recheck and notification happen only
	 * when visible columns exist.
	 */
	void selectToRow(final MiIdentifier toItem) {
		if(toItem.isDefined()) {
			final MiIdentifier fromItem = getStartRow();
			if(fromItem.isDefined()) {
				final MiList<MiIdentifier> rowsInRange = table.getRowsBeth(fromItem, toItem);
				MiIdentifier rowId;
				final MiList<MiPaneFieldState> visibleColumns = table.getVisibleFieldList();
				clearRowRange();
				for(final Iterator<MiIdentifier> it = rowsInRange.iterator(); it.hasNext();) {
					rowId = it.next();
					for(final MiPaneFieldState state : visibleColumns) {
						final McCell cell = new McCell(rowId, state.getId());
						selectedRange.add(cell);
					}
				}
				if(visibleColumns.size()>0) {
					selectedRowsRange.addAll(rowsInRange);
					checkSelection();
					table.getPaneGuiTableCallback().selectedCellsChanged();
				}
			}
		}
	}

	/**
	 * Anchor preference: the last row toggled on, else the identifier of the table's current row
	 * index, else undefined.
	 */
	private MiIdentifier getStartRow() {
		MiIdentifier row = undefined;
		if(lastSelectedRow.isDefined()) {
			row = lastSelectedRow;
		} else {
			final MiOpt<Integer> currentRow = table.getCurrentRow();
			if(currentRow.isDefined()) {
				row = table.getRowId(currentRow.get()).getId();
			}
		}
		return row;
	}

	/**
	 * Returns a new list of committed rows followed by range rows; an id held in both sets appears
	 * twice.
	 */
	MiList<MiIdentifier> getSelectedRows() {
		final MiList<MiIdentifier> selection = McTypeSafe.createArrayList();
		selection.addAll(selectedRows);
		selection.addAll(selectedRowsRange);
		return selection;
	}

	MiList<MiIdentifier> getSelectedColumns() {
		final MiList<MiIdentifier> selection = McTypeSafe.createArrayList();
		selection.addAll(selectedColumns);
		selection.addAll(selectedColumnsRange);
		return selection;
	}

	/**
	 * Returns a new list of committed cells followed by range cells.
	 */
	MiList<MiTableCell> getSelectedCells() {
		final MiList<MiTableCell> selectedCells = McTypeSafe.createArrayList();
		selectedCells.addAll(selected);
		selectedCells.addAll(selectedRange);
		return selectedCells;
	}

	/**
	 * `NONE` does nothing, and `ALL` toggles between select-all and clear. Any other mode extends
	 * the range: with no range yet the target is the anchor itself, giving a one-cell range,
	 * otherwise it is the destination computed from the current corners.
	 */
	void select(final MeSelectionMode mode) {
		if(mode!=MeSelectionMode.NONE) {
			if(mode==MeSelectionMode.ALL) {
				if(isAllSelected()) {
					clearSelection();
				} else {
					selectAll();
				}
			} else {
				selectToCell(selectedRange.isEmpty() ? start:getDestination(mode));
			}
		}
	}

	/**
	 * On each axis the moving end is the corner not equal to the anchor: `min` when `max` matches
	 * `start`, else `max`. Horizontal modes recompute only the column, vertical modes only the
	 * row. Example: start (r2,c2) and max (r4,c3) give a moving end of (r4,c3); a horizontal step
	 * keeps r4.
	 */
	private McCell getDestination(final MeSelectionMode mode) {
		MiIdentifier row;
		MiIdentifier column;
		final MiIdentifier maxRow = max.getRow();
		final MiIdentifier startRow = start.getRow();
		final MiIdentifier minRow = min.getRow();
		final MiIdentifier maxColumn = max.getColumn();
		final MiIdentifier startColumn = start.getColumn();
		final MiIdentifier minColumn = min.getColumn();
		row = maxRow.equalsTS(startRow) ? minRow:maxRow;
		column = maxColumn.equalsTS(startColumn) ? minColumn:maxColumn;
		if(mode.isHorizontal()) {
			column = getDestColumn(mode);
		} else if(mode.isVertical()) {
			row = getDestRow(mode);
		}
		return new McCell(row, column);
	}

	/**
	 * For a step mode, the moving column is `max` unless the anchor sits on `max`'s opposite side,
	 * and it is shifted one place in the visible order. If it is not visible, the opposite-corner
	 * column from above is kept. For an edge mode, `LEFT_EDGE` jumps to the first column only when
	 * the anchor is on the `max` side, `RIGHT_EDGE` to the last only when it is on the `min` side;
	 * otherwise the range collapses to the anchor column.
	 */
	private MiIdentifier getDestColumn(final MeSelectionMode mode) {
		MiIdentifier column;
		final MiIdentifier maxColumn = max.getColumn();
		final MiIdentifier startColumn = start.getColumn();
		final MiIdentifier minColumn = min.getColumn();
		final boolean startFromMaxColumn = maxColumn.equalsTS(startColumn);
		column = startFromMaxColumn ? minColumn:maxColumn;
		final MiList<MiPaneFieldState> columns = table.getVisibleFieldList();
		if(!columns.isEmpty()) {
			if(!mode.isEdge()) {
				final boolean startFromMinColumn = minColumn.equalsTS(startColumn);
				final MiIdentifier currentColumn = startFromMinColumn ? maxColumn:minColumn;
				final MiList<MiIdentifier> ids = McTypeSafe.createArrayList();
				for(final MiPaneFieldState state : columns) {
					ids.add(state.getId());
				}
				final int current = ids.indexOfTS(currentColumn);
				if(current>=0) {
					column = calculateId(mode, ids.listIterator(current));
				}
			} else {
				final MiIdentifier firstCol = columns.get(0).getId();
				final MiIdentifier lastCol = columns.get(columns.size()-1).getId();
				final boolean startFromMinColumn = minColumn.equalsTS(startColumn);
				column = start.getColumn();
				if(mode==MeSelectionMode.LEFT_EDGE&&startFromMaxColumn) {
					column = firstCol;
				}
				if(mode==MeSelectionMode.RIGHT_EDGE&&startFromMinColumn) {
					column = lastCol;
				}
			}
		}
		return column;
	}

	/**
	 * For an edge mode, `UP_EDGE` goes to the first row only when the anchor is on the `max` side,
	 * `DOWN_EDGE` to the last only when it is on the `min` side; otherwise it goes to the anchor's
	 * row. For `UP`/`DOWN`, it asks the sorter for the neighbouring visible row in the subtree of
	 * the moving row. If there is none, the row stays put.
	 */
	private MiIdentifier getDestRow(final MeSelectionMode mode) {
		final MiList<MiIdentifier> rows = table.getRows();
		final MiIdentifier maxRow = max.getRow();
		final MiIdentifier startRow = start.getRow();
		final MiIdentifier minRow = min.getRow();
		final boolean fromMaxRow = maxRow.equalsTS(startRow);
		final boolean fromMinRow = minRow.equalsTS(startRow);
		MiIdentifier row = fromMaxRow ? minRow:maxRow;
		if(!rows.isEmpty()) {
			if(mode.isEdge()) {
				final MiIdentifier firstRow = rows.get(0);
				final MiIdentifier lastRow = rows.get(rows.size()-1);
				row = start.getRow();
				if(mode==MeSelectionMode.UP_EDGE&&fromMaxRow) {
					row = firstRow;
				}
				if(mode==MeSelectionMode.DOWN_EDGE&&fromMinRow) {
					row = lastRow;
				}
			} else {
				final McCommonTableSorter tableSorter = table.getPaneSearchHandler().getTableSorter();
				final int rowIndex = tableSorter.getRowIndex(row);
				MiOpt<Integer> sibling = McOpt.none();
				if(mode==MeSelectionMode.DOWN) {
					sibling = tableSorter.getVisibleRowBelowInSubtree(rowIndex, 1);
				} else if(mode==MeSelectionMode.UP) {
					final MiOpt<MiStateIndex> rowAbove = tableSorter.getVisibleRowAboveInSubtree(rowIndex, 1);
					if(rowAbove.isDefined()) {
						sibling = McOpt.opt(rowAbove.get().asInt());
					}
				}
				if(sibling.isDefined()) {
					row = tableSorter.getRowIdentifier(sibling.get()).getId();
				}
			}
		}
		return row;
	}

	/**
	 * `listIterator(current)` sits before the current element, so "next" must skip it with one
	 * `next()` before reading the following one, while "previous" reads one step back. With ids
	 * [a,b,c] and current = 1: next gives c and previous gives a. At either end it returns
	 * undefined.
	 */
	private MiIdentifier calculateId(final MeSelectionMode mode, final ListIterator<MiIdentifier> iterator) {
		MiIdentifier id = McIdentifier.undefined();
		if(mode.isNext()) {
			if(iterator.hasNext()) {
				iterator.next();
				if(iterator.hasNext()) {
					id = iterator.next();
				}
			}
		} else if(mode.isPrevious()) {
			if(iterator.hasPrevious()) {
				id = iterator.previous();
			}
		}
		return id;
	}
}
