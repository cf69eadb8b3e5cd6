/*
 * Keeps a sorted, optionally tree-shaped view of a pane's table rows and translates between sorted
 * (state) positions and model row indexes. Rebuilding fills allRows from the current page in model
 * order. The structure handler then links each row to a parent whose target field values match its
 * reference values, filling rootRows and leafRows. sortAllRows walks the roots depth-first and
 * writes the result back into allRows. Sort column and order live in fields: they are loaded from
 * metadata or pane state at construction and pushed back to metadata after each sort. A new row is
 * added by calling setCreateRow and then patchInitializedRow.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.McSortOrder.MeSortType;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor.MiFieldMap;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.layer.state.McStateIndex;
import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Collections;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McCommonTableSorter {

	/**
	 * Used whenever a different column is chosen and when the sort column disappears from the
	 * layout.
	 */
	static final MeTableSortOrder DEFAULT_SORT_ORDER = MeTableSortOrder.ASCENDING;

	private final McPaneStateZalralix paneState;

	/**
	 * Model name of the sort column. performSort sets it to undefined when the given field id is
	 * not a pane field.
	 */
	MiKey currentSortColumnName = McKey.undefined();
	MeTableSortOrder currentSortOrder = DEFAULT_SORT_ORDER; // default

	/**
	 * Placeholder that getAutoPositionValue returns for the init line instead of reading a model
	 * value.
	 */
	private static final McDataValue UNDEFINED_STR_VALUE = McStringDataValue.createUnlimited("-");
	private static final MiOpt<McDataValue> UNDEFINED_VALUE = McOpt.opt(UNDEFINED_STR_VALUE);
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateTableSorter.class);

	/**
	 * Rows in display order; a row's position in this list is its sorted (state) index everywhere
	 * in this class. After buildAllUnsortedRows it holds model order until sortAllRows runs.
	 */
	private final MiList<McPaneStateSortRow> allRows = McTypeSafe.<McPaneStateSortRow>createArrayList();
	/**
	 * Rows without a parent; sortRows starts its depth-first walk from this list.
	 */
	private final MiList<McPaneStateSortRow> rootRows = McTypeSafe.<McPaneStateSortRow>createArrayList();

	/**
	 * Every registered row keyed by its model index, parents included. It is filled by
	 * buildTreeComposition, patchInitializedRow and sortRows.
	 */
	private final MiMap<MiModelIndex, McPaneStateSortRow> leafRows = McTypeSafe.<MiModelIndex, McPaneStateSortRow>createHashMap();

	/**
	 * Set only by setCreateRow; patchInitializedRow and updateChildrenAndParentRowForInit read it,
	 * so setCreateRow must run before them.
	 */
	private McCreateDescriptor rowCreateData;
	private final MiKey autoPositionField;

	/**
	 * Reset on every rebuild and on patchInitializedRow, then set to the init row's indices once
	 * that row is patched in.
	 */
	private final McRowInsertOffsets rowInsertOffsets = new McRowInsertOffsets();
	private final McTableStructureHandler treeHandler;

	/**
	 * paneState must be assigned first because both the structure handler's constructor and
	 * setInitialSorting read from it.
	 */
	McCommonTableSorter(McPaneStateZalralix paneState) {
		this.paneState = paneState;
		this.autoPositionField = paneState.getPaneModel().getAutoPositionField();

		this.treeHandler = new McTableStructureHandler();
		setInitialSorting();
	}

	/**
	 * When no initial order exists, the column stays undefined and the order stays ascending.
	 */
	void setInitialSorting() {
		MiOpt<McSortOrder> initialSortOrder = getInitialSortOrder();
		if(initialSortOrder.isDefined()) {
			currentSortColumnName = initialSortOrder.get().getColumnName();
			setSortOrder(convertToGuiSortOrder(initialSortOrder.get().getSortType()));
		}
	}

	/**
	 * Metadata wins when it names a column that is either not a pane field or a metadata field;
	 * otherwise the pane state's initial order is used. The stored order string goes through
	 * MeSortType.valueOf, which throws IllegalArgumentException for any text that is not a
	 * constant name. storeSortingMetadata writes name(), so the two round-trip.
	 */
	MiOpt<McSortOrder> getInitialSortOrder() {
		MiMetadataContext metadataContext = paneState.getMetadataContext();
		MiKey columnName = metadataContext.pullMetadata(McPaneStateMetadataKeys.SORTED_COLUMN, McMetadataDefaultValueProvider.empty()).toKeyString();
		if(columnName.isDefined() && useMetadataSortOrder(columnName)) {
			String order = metadataContext.pullMetadata(McPaneStateMetadataKeys.SORTING_ORDER, McMetadataDefaultValueProvider.empty()).stringValue();
			MeSortType sortType = McSortOrder.MeSortType.valueOf(order);
			return McOpt.opt(new McSortOrder(columnName, sortType));
		}
		return paneState.getInitialSortOrder();
	}

	/**
	 * Uses the same condition as getInitialSortOrder, so only columns that would be read back from
	 * metadata are written. The GUI order is converted to the server enum before its name is
	 * stored.
	 */
	void storeSortingMetadata() {
		if(useMetadataSortOrder(currentSortColumnName)) {
			MiMetadataContext metadataContext = paneState.getMetadataContext();
			metadataContext.pushMetadata(McPaneStateMetadataKeys.SORTED_COLUMN, McMetadataValue.create(currentSortColumnName), MeMetadataPushPolicy.BECOME_DEFAULT);
			MeSortType serverSortOrder = convertToServerSortOrder(getSortOrder());
			metadataContext.pushMetadata(McPaneStateMetadataKeys.SORTING_ORDER, McMetadataValue.create(serverSortOrder.name()), MeMetadataPushPolicy.BECOME_DEFAULT);
		}
	}

	/**
	 * True when the column is unknown to the pane fields or is a metadata field; false for an
	 * ordinary pane field.
	 */
	private boolean useMetadataSortOrder(MiKey sortColumnName) {
		MiOpt<MiPaneFieldState> sortColumn = paneState.getPaneFields().getFieldByModelName(sortColumnName);
		if(sortColumn.isNone() || (sortColumn.isDefined() && sortColumn.get().isMetadata())) {
			return true;
		} else {
			return false;
		}
	}

	MeTableSortOrder getSortOrder() {
		return currentSortOrder;
	}

	boolean isDefaultSortOrder() {
		if(currentSortOrder == DEFAULT_SORT_ORDER) {
			return true;
		}
		return false;
	}

	/**
	 * A new column starts ascending; re-sorting the same column toggles the order.
	 */
	void updateSortOrder(boolean sortNewColumn) {
		currentSortOrder = getNextSortOrder(sortNewColumn);
	}

	/**
	 * Example: current order ASCENDING and the same column again gives DESCENDING; a new column
	 * gives ASCENDING regardless of the current order.
	 */
	MeTableSortOrder getNextSortOrder(boolean sortNewColumn) {
		return sortNewColumn ? DEFAULT_SORT_ORDER : calculateNextSortOrder();
	}

	void setSortOrder(MeTableSortOrder sortOrder) {
		currentSortOrder = sortOrder;
	}

	/**
	 * Any enum constant other than ascending or descending raises an error instead of picking an
	 * order.
	 */
	private MeTableSortOrder calculateNextSortOrder() {
		switch(currentSortOrder) {
		case ASCENDING:
			return MeTableSortOrder.DESCENDING;
		case DESCENDING:
			return MeTableSortOrder.ASCENDING;
		default:
			throw McError.create("The current sort order should only be 'Ascending' or 'Descending'");
		}
	}

	/**
	 * Runs after a layout change. If the remembered column is no longer in the layout, it shows a
	 * notice, resets the order to the default and asks the pane state to sort by the row index
	 * field instead.
	 */
	void updateSortColumnAfterLayoutChange() {
		if(currentSortColumnName.isDefined()) {
			// if sorting column does not exist any longer switch back to default sorting
			MiOpt<MiPaneFieldState> currentSortField = paneState.findFieldInLayout(currentSortColumnName, false);
			if(currentSortField.isNone()) {
				paneState.showNotificationDialog(McClientText.sortColumnNotInLayout());
				currentSortOrder = DEFAULT_SORT_ORDER;
				paneState.setSortColumn(paneState.getRowIndexFieldId());
			}
		}
	}

	MiKey getSortColumnName() {
		return currentSortColumnName;
	}

	/**
	 * Both conversion methods map the two shared constants one to one and raise an error for any
	 * other constant.
	 */
	MeTableSortOrder convertToGuiSortOrder(MeSortType serverSortOrder) {
		switch(serverSortOrder) {
		case ASCENDING:
			return MeTableSortOrder.ASCENDING;
		case DESCENDING:
			return MeTableSortOrder.DESCENDING;
		default:
			throw McError.create("The current sort order should only be 'Ascending' or 'Descending'");
		}
	}

	MeSortType convertToServerSortOrder(MeTableSortOrder guiSortOrder) {
		switch(guiSortOrder) {
		case ASCENDING:
			return MeSortType.ASCENDING;
		case DESCENDING:
			return MeSortType.DESCENDING;
		default:
			throw McError.create("The current sort order should only be 'Ascending' or 'Descending'");
		}
	}

	McPaneStateZalralix getPaneState() {
		return paneState;
	}

	McMoveDescriptor createMoveDescriptor(MiIdentifier sourceRowId, MiIdentifier targetRowId) {
		return McMoveDescriptor.create(this, sourceRowId, targetRowId);
	}

	/**
	 * The descriptor is always built from this sorter, together with the two flags.
	 */
	McCreateDescriptor createCreateDescriptor(McCommonTableSorter tableSorter, boolean addLine, boolean activatedFromField) {
		return McCreateDescriptor.create(this, addLine, activatedFromField);
	}

	/**
	 * Returns none outside 0..size-1; for example, -1 or allRows.size() both give none.
	 */
	MiOpt<MiModelIndex> translateSortedRowToModelRow(int sortedRow) {
		if(sortedRow >= 0 && sortedRow < allRows.size()) {
			return McOpt.opt(allRows.get(sortedRow).getModelRowIndex());
		}
		return McOpt.none();
	}

	MiOpt<MiModelIndex> translateSortedRowToModelRow(MiOpt<MiStateIndex> sortedRow) {
		if(sortedRow.isDefined()) {
			return translateSortedRowToModelRow(sortedRow.get().asInt());
		}
		return McOpt.none();
	}

	/**
	 * Linear scan over allRows, so each call costs O(n). Callers such as getChildren and
	 * getIndexList repeat it per row. A miss is logged as a warning and returns none.
	 */
	private MiOpt<Integer> translateModelRowToSortedRow(MiModelIndex modelRow) {
		for(int i = 0; i < allRows.size(); i++) {
			McPaneStateSortRow row = this.allRows.get(i);
			if(row.getModelRowIndex().equalsTS(modelRow)) {
				return McOpt.opt(i);
			}
		}
		if(logger.isWarnEnabled()) {
			logger.warn(new StringBuilder("Could not find row in the sort table: ").append((Object) paneState.getTitle()).append(" ").append(modelRow).toString());
		}
		return McOpt.none();
	}

	MiOpt<Integer> translateModelRowToSortedRow(MiOpt<MiModelIndex> modelRow) {
		return modelRow.isNone() ? McOpt.<Integer>none() : translateModelRowToSortedRow(modelRow.get());
	}

	/**
	 * Counts the row itself and, only when it is expanded, the visible rows beneath each child.
	 * Example: a collapsed row gives 1; an expanded row with two collapsed children gives 3.
	 */
	private int getNumVisibleRowsComprisedBy(int rowIndex) {
		int numberOfComprisedRows = 0;
		numberOfComprisedRows++;
		if(paneState.isExpanded(rowIndex)) {
			for(int child : getChildren(rowIndex)) {
				numberOfComprisedRows += getNumVisibleRowsComprisedBy(child);
			}
			return numberOfComprisedRows;
		} else {
			return numberOfComprisedRows;
		}
	}

	/**
	 * Adds up the visible rows under each root in sorted root order.
	 */
	int getNumVisibleRows() {
		int numberOfComprisedRows = 0;

		MiList<Integer> rows = getRootRowIndexes();

		for(Integer rowId : rows) {
			numberOfComprisedRows += getNumVisibleRowsComprisedBy(rowId);
		}
		return numberOfComprisedRows;
	}

	/**
	 * A root is always visible. Any other row is visible only if its parent is visible and
	 * expanded, checked recursively up to the root.
	 */
	private boolean isVisible(int row) {
		MiOpt<Integer> optParent = getParentSortedIndex(row);
		if(optParent.isNone())return true;
		int parentIndex = optParent.get();
		if(isVisible(parentIndex) && paneState.isExpanded(parentIndex))return true;
		return false;
	}

	/**
	 * Takes up to step visible steps upward, stopping early when none remains, and returns the
	 * last row reached, or none if not even one step succeeded. Example: from row 5 with step 2,
	 * where row 4 is hidden and rows 3 and 2 are visible, the result is 2.
	 */
	MiOpt<MiStateIndex> getVisibleRowAboveInSubtree(int row, int step) {
		MiOpt<MiStateIndex> result = McOpt.none();
		int current = row;
		for(int i = 0; i < step && i < row; i++) {
			MiOpt<MiStateIndex> visibleRowAboveInSubtree = getVisibleRowAboveInSubtree(current);
			if(visibleRowAboveInSubtree.isDefined()) {
				current = visibleRowAboveInSubtree.get().asInt();
				result = McOpt.opt(McStateIndex.create(current));
			} else {
				break;
			}
		}
		return result;
	}

	MiOpt<MiStateIndex> getVisibleRowAboveInSubtree(MiStateIndex row) {
		return getVisibleRowAboveInSubtree(row.asInt(), 1);
	}

	/**
	 * Scans upward from the row just above and returns the first visible one.
	 */
	private MiOpt<MiStateIndex> getVisibleRowAboveInSubtree(int row) {
		for(int r = row - 1; r >= 0; r--) {
			if(isVisible(r))return McOpt.opt(McStateIndex.create(r));
		}
		return McOpt.none();
	}

	/**
	 * Returns none only when no visible row exists below the start. Otherwise it returns the
	 * furthest row reached. Example: from row 2 with step 3, where only rows 4 and 6 are visible
	 * below, the result is 6.
	 */
	MiOpt<Integer> getVisibleRowBelowInSubtree(int row, int step) {
		int current = row;
		for(int i = 0; i < step; i++) {
			MiOpt<Integer> below = getVisibleRowBelowInSubtree(current);
			if(below.isDefined()) {
				current = below.get();
			} else {
				if(current == row) {
					return McOpt.<Integer>none();
				}
				break;
			}
		}
		return McOpt.opt(current);
	}

	/**
	 * The scan is bounded by the pane state's row count rather than by allRows.
	 */
	private MiOpt<Integer> getVisibleRowBelowInSubtree(int row) {
		for(int r = row + 1; r < paneState.getRowCount(); r++) {
			if(isVisible(r))return McOpt.opt(r);
		}
		return McOpt.none();
	}

	/**
	 * True only if the sorted index is in range and its model index is registered in leafRows.
	 */
	boolean contains(int rowIndex) {
		MiOpt<MiModelIndex> modelIndex = translateSortedRowToModelRow(rowIndex);
		if(modelIndex.isDefined() && leafRows.containsKeyTS(modelIndex.get())) {
			return true;
		}
		return false;
	}

	/**
	 * Children keep the order stored in the parent row object and are translated to sorted
	 * indexes. A child that cannot be located is dropped.
	 */
	MiList<Integer> getChildren(int rowIndex) {
		MiList<Integer> result = McTypeSafe.<Integer>createArrayList();
		MiOpt<MiModelIndex> modelIndex = translateSortedRowToModelRow(rowIndex);
		if(modelIndex.isDefined()) {
			for(McPaneStateSortRow row : leafRows.getTS(modelIndex.get()).getChildren()) {
				MiOpt<Integer> sortedRow = translateModelRowToSortedRow(row.getModelRowIndex());
				if(sortedRow.isDefined()) {
					result.add(sortedRow.get());
				}
			}
			return result;
		}
		return result;
	}

	MiOpt<Integer> getParentSortedIndex(int sortedRowIndex) {
		MiOpt<MiModelIndex> indexPtr = getParentModelIndex(sortedRowIndex);
		if(indexPtr.isNone()) {
			return McOpt.none();
		} else {
			return translateModelRowToSortedRow(indexPtr);
		}
	}

	/**
	 * None when the sorted row is out of range, not registered in leafRows, or a root.
	 */
	MiOpt<MiModelIndex> getParentModelIndex(int sortedRowIndex) {
		MiOpt<MiModelIndex> modelIndex = translateSortedRowToModelRow(sortedRowIndex);
		if(modelIndex.isDefined()) {
			MiOpt<McPaneStateSortRow> row = leafRows.getOptTS(modelIndex.get());
			if(row.isDefined()) {
				MiOpt<McPaneStateSortRow> parentRow = row.get().getParent();
				if(parentRow.isDefined()) {
					return McOpt.opt(parentRow.get().getModelRowIndex());
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Walks rowB's ancestor chain, so the result is true for any ancestor, not only a direct
	 * parent. Example: if row 0 is the parent of 1 and 1 is the parent of 2, isChildOf(0, 2) is
	 * true.
	 */
	boolean isChildOf(int rowA, int rowB) {
		MiOpt<Integer> parentIndex = getParentSortedIndex(rowB);
		if(parentIndex.isDefined()) {
			if(parentIndex.get() == rowA) {
				return true;
			} else {
				return isChildOf(rowA, parentIndex.get());
			}
		} else {
			return false;
		}
	}

	/**
	 * Counts ancestors through calculateIndentLevel. A root, or a row that is not registered, gets
	 * 0; a grandchild gets 2.
	 */
	int getIndentationLevel(int sortedRowIndex) {
		return calculateIndentLevel(translateSortedRowToModelRow(sortedRowIndex), 0);
	}

	private int calculateIndentLevel(MiOpt<MiModelIndex> modelRowIndex, int counter) {
		if(modelRowIndex.isDefined() && leafRows.containsKeyTS(modelRowIndex.get())) {
			MiOpt<McPaneStateSortRow> parent = leafRows.getTS(modelRowIndex.get()).getParent();
			if(parent.isDefined()) {
				return calculateIndentLevel(McOpt.opt(parent.get().getModelRowIndex()), counter + 1);
			}
		}
		return counter;
	}

	MiList<Integer> getRootRowIndexes() {
		return getIndexList(rootRows);
	}

	/**
	 * Keeps the input order and drops rows whose sorted position cannot be found.
	 */
	private MiList<Integer> getIndexList(MiList<McPaneStateSortRow> children) {
		MiList<Integer> result = McTypeSafe.<Integer>createArrayList();
		for(McPaneStateSortRow child : children) {
			MiOpt<Integer> sortedRow = translateModelRowToSortedRow(child.getModelRowIndex());
			if(sortedRow.isDefined()) {
				result.add(sortedRow.get());
			}
		}
		return result;
	}

	/**
	 * Keeps the same record current across a sort. It remembers the current row's model index,
	 * sorts, and then looks up where that model row ended up. Example: the current row at sorted 0
	 * holds model 7; after sorting, model 7 sits at 4, so the GUI is updated with 4. Without a
	 * current row, the GUI gets none.
	 */
	void setSortColumn(MiIdentifier sortColumn, boolean resetSortOrder, boolean updateSortOrder) {
		MiOpt<Integer> curSortedRowIndex = paneState.getCurrentRow();
		if(curSortedRowIndex.isDefined()) {
			MiOpt<MiModelIndex> currentRowModelIndex = translateSortedRowToModelRow(curSortedRowIndex.get());
			if(currentRowModelIndex.isDefined()) {
				int curRowSortedIndex = curSortedRowIndex.get();

				// Perform sorting.
				performSort(sortColumn, resetSortOrder, updateSortOrder);

				// Retrieve the new/updated sorted row position.
				MiOpt<Integer> currentRowSortedIndex = translateModelRowToSortedRow(currentRowModelIndex);

				if(logger.isDebugEnabled()) {
					logger.debug("Pane '{}' - old current row: {} - new current row: {}", new Object[] {paneState.getTitle().asString(), curRowSortedIndex, currentRowSortedIndex});
				}

				// Update the GUI with the new position of the current row.
				paneState.updateGuiAfterSorting(currentRowSortedIndex);
			} else {
				performSort(sortColumn, resetSortOrder, updateSortOrder);
				paneState.updateGuiAfterSorting(McOpt.<Integer>none());
			}
		} else {
			performSort(sortColumn, resetSortOrder, updateSortOrder);
			paneState.updateGuiAfterSorting(McOpt.<Integer>none());
		}
	}

	/**
	 * The column comparison must happen before currentSortColumnName is overwritten. Otherwise
	 * every sort would look like the same column and the order would toggle instead of resetting.
	 */
	private void performSort(MiIdentifier newSortColumnId, boolean resetSortOrder, boolean updateSortOrder) {

		// Retrieve the pane state for the column that we are sorting on.
		MiOpt<MiPaneFieldState> newSortColumn = paneState.getPaneFields().getField(newSortColumnId);

		// Set the new column if defined. Otherwise set it to as undefined.
		MiKey newSortColumnName = newSortColumn.isDefined() ? newSortColumn.get().getModelName() : McKey.undefined();

		if(updateSortOrder) {
			updateSortOrder(!currentSortColumnName.equalsTS(newSortColumnName) || resetSortOrder);
		}

		// Update the new column name.
		currentSortColumnName = newSortColumnName;

		// Sort all the rows.
		sortAllRows();
		// Metadata is stored after sorting so it reflects the column and order just applied.
		storeSortingMetadata();
	}

	/**
	 * Inserts the init row without rebuilding allRows from the model. Roots and the lookup map are
	 * cleared, the init row is inserted at the state index from the create descriptor, and every
	 * row is registered again. Roots are then recomputed from each row's parent field. Existing
	 * parent links on the other row objects are reused as they are.
	 */
	void patchInitializedRow() {
		rowInsertOffsets.resetRowIndices();
		rootRows.clear();
		leafRows.clear();

		// add the init row to allRows in the pane state
		McPaneStateSortRow initRow = McPaneStateSortRow.createInitSortRow(rowCreateData.getRowModelIndex(), rowCreateData.getRowHeaderId(), this, paneState);
		// Offsets are taken from the init row before it is inserted so that later index
		// translation can account for it.
		rowInsertOffsets.updateRowIndices(initRow);
		allRows.add(rowCreateData.getRowStateIndex().asInt(), initRow);
		for(McPaneStateSortRow row : allRows) {
			leafRows.put(row.getModelRowIndex(), row);
		}
		// Called after leafRows is refilled so the init row can be resolved by its model index.
		paneState.setCurrentRowByModel();

		updateChildrenAndParentRowForInit(initRow);

		// find root rows
		for(McPaneStateSortRow row : allRows) {
			if(row.getParent().isNone()) {
				rootRows.add(row);
			}
		}
	}

	MiOpt<McPaneStateSortRow> getPaneStateSortRow(MiOpt<MiModelIndex> modelIndex) {
		if(modelIndex.isDefined()) {
			return leafRows.getOptTS(modelIndex.get());
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Field map of the pane's parent reference, mapping reference field names to target field
	 * names; none when the pane has no parent reference.
	 */
	private MiOpt<MiFieldMap> getParentRefMap() {
		MiOpt<MiForeignKeyDescriptor> ptr = paneState.getPaneModel().getParentReference();
		if(ptr.isDefined()) {
			return McOpt.opt(ptr.get().getLinkFieldMap());
		} else {
			return McOpt.none();
		}
	}

	/**
	 * For each mapping entry, reads the parent row's value of the target field and writes it,
	 * converted to a GUI value, into the pane field named by the reference field. This gives the
	 * new line the parent's key values. Entries whose field or value cannot be found are skipped.
	 */
	private void updateParentRefOfInitRow(MiOpt<McPaneStateSortRow> parentRow) {
		if(parentRow.isDefined()) {
			MiOpt<MiFieldMap> parentRefMap = getParentRefMap();
			if(parentRefMap.isDefined()) {
				MiDataValueMap parentDataValueMap = paneState.getPaneModel().getDataValueMap(parentRow.get().getModelRowIndex(), parentRefMap.get().valuesTS());
				for(Entry<MiKey, MiKey> entry : parentRefMap.get().entrySetTS()) {
					MiOpt<MiPaneFieldState> parentRefField = paneState.findFieldByName(entry.getKey());
					MiOpt<McDataValue> instanceKeyValueInParent = parentDataValueMap.getOptTS(entry.getValue());
					if(parentRefField.isDefined() && instanceKeyValueInParent.isDefined()) {
						MiPaneFieldState parentPaneFieldState = parentRefField.get();
						MiGuiValue<?> value = parentPaneFieldState.convertValue(instanceKeyValueInParent.get());
						parentPaneFieldState.setNewValueFromPane(value, false, false);
					}
				}
			}
		}
	}

	/**
	 * The parent comes from the create descriptor. The init row is registered as that parent's
	 * child so the tree stays consistent even without a rebuild.
	 */
	private void updateChildrenAndParentRowForInit(McPaneStateSortRow initRow) {
		MiOpt<McPaneStateSortRow> initRowParent = rowCreateData.getParentSortRowModel();
		// set initRowParent as the parent of the init row
		initRow.setParent(initRowParent);
		if(initRowParent.isDefined()) {
			initRowParent.get().insertInitRowAsChild(initRow);
		}

		// only update the parent ref when a model line is added
		if(rowCreateData.isAddModelLine()) {
			// update the parent ref of the init line
			updateParentRefOfInitRow(initRowParent);
		}
	}

	/**
	 * When a new model line is added, the model's current row is cleared. Otherwise it points at
	 * the descriptor's existing model row.
	 */
	void setCreateRow(boolean doAddLine, boolean isInitializedByMouse) {
		rowCreateData = createCreateDescriptor(this, doAddLine, isInitializedByMouse);

		MiOpt<MiModelIndex> rowModelIndex;
		if(rowCreateData.isAddModelLine()) {
			rowModelIndex = McOpt.<MiModelIndex>none();
		} else {
			rowModelIndex = McOpt.opt(rowCreateData.getRowModelIndex());
		}
		paneState.getPaneModel().setCurrentRow(rowModelIndex);
	}

	/**
	 * Out-of-range indexes yield an undefined identifier rather than an error.
	 */
	MiTableRowIdentifier getRowIdentifier(int rowIndex) {
		MiTableRowIdentifier rowId = McTableRowIdentifier.undefined();
		if(rowIndex >= 0 && rowIndex < allRows.size()) {
			rowId = allRows.get(rowIndex).getRowId();
		}
		return rowId;
	}

	/**
	 * Collects ids in sorted order, starting at whichever of the two ids appears first and
	 * stopping once both are seen, both inclusive, so argument order does not matter. Example:
	 * with rows a,b,c,d, from=c and to=a, the result is a,b,c. If only one id is found, collection
	 * runs to the end. The result is empty when either id is undefined.
	 */
	MiList<MiIdentifier> getSortedRowsBeth(MiIdentifier from, MiIdentifier to) {
		MiList<MiIdentifier> rowsInRange = McTypeSafe.<MiIdentifier> createArrayList();
		boolean startFound = false;
		boolean currentFound = false;
		if(from.isDefined() && to.isDefined()) {
			for(McPaneStateSortRow psr : allRows) {
				MiIdentifier rowId = psr.getRowId().getId();
				if(from.equalsTS(rowId)) {
					startFound = true;
				}
				if(to.equalsTS(rowId)) {
					currentFound = true;
				}
				if(startFound || currentFound) {
					rowsInRange.add(rowId);
				}
				if(startFound && currentFound) {
					break;
				}
			}
		}
		return rowsInRange;
	}

	void rebuild() {
		buildTable();
	}

	void rebuildAndSort() {
		buildTable();
		sortAllRows();
	}

	/**
	 * allRows must be refilled first because the structure handler iterates it to build the links.
	 */
	void buildTable() {
		buildAllUnsortedRows();
		treeHandler.buildTable();
	}

	/**
	 * Undefined when no auto position field is configured or it is not among the pane fields.
	 */
	MiKey getAutoPositionFieldName() {
		if(autoPositionField.isDefined()) {
			MiOpt<MiPaneFieldState> paneFieldState = paneState.findFieldByName(autoPositionField);
			if(paneFieldState.isDefined()) {
				return paneFieldState.get().getModelName();
			}
		}
		return McKey.undefined();
	}

	/**
	 * The init line always gets the placeholder because it has no model value yet.
	 */
	MiOpt<McDataValue> getAutoPositionValue(MiModelIndex modelRowIndex) {
		if(leafRows.containsKeyTS(modelRowIndex) && leafRows.getTS(modelRowIndex).isInitLine()) {
			return UNDEFINED_VALUE;
		}

		MiKey autoPositionFieldName = getAutoPositionFieldName();

		if(autoPositionFieldName.isDefined()) {
			McDataValue value = paneState.getValue(autoPositionFieldName, modelRowIndex);
			return McOpt.<McDataValue>opt(value);
		} else {
			return McOpt.<McDataValue>none();
		}
	}

	/**
	 * Creates one row per model index on the current page. Example: page offset 50 with 20 rows
	 * gives model indexes 50 to 69.
	 */
	private void buildAllUnsortedRows() {
		rowInsertOffsets.resetRowIndices();
		allRows.clear();

		int pageOffset = paneState.getPaneSearchHandler().getPageOffset();
		int rowCount = paneState.getRowCount();
		for(int i = pageOffset; i < pageOffset + rowCount; i++) {
			MiModelIndex modelIndex = McModelIndex.create(i);
			McPaneStateSortRow sortRow = McPaneStateSortRow.createSortRow(modelIndex, this, paneState);
			allRows.add(sortRow);
		}
	}

	/**
	 * Sorts each level in place with the rows' natural ordering, then appends each row followed by
	 * its sorted subtree, so children follow their parent directly. The map is refilled from the
	 * same walk.
	 */
	private static MiList<McPaneStateSortRow> sortRows(MiList<McPaneStateSortRow> rowsList, MiList<McPaneStateSortRow> sortedRows, MiMap<MiModelIndex, McPaneStateSortRow> updatedIndexOfSortedRowMap) {
		Collections.sort(rowsList);
		for(McPaneStateSortRow item : rowsList) {
			sortedRows.add(item);
			if(item.hasChildren()) {
				sortRows(item.getChildren(), sortedRows, updatedIndexOfSortedRowMap);
			}
			updatedIndexOfSortedRowMap.put(item.getModelRowIndex(), item);
		}
		return sortedRows;
	}

	/**
	 * The map is cleared first, so only rows reachable from the roots remain registered
	 * afterwards.
	 */
	private static MiList<McPaneStateSortRow> sortRows(MiList<McPaneStateSortRow> rowsList, MiMap<MiModelIndex, McPaneStateSortRow> updatedIndexOfSortedRowMap) {
		MiList<McPaneStateSortRow> sortedRows = McTypeSafe.<McPaneStateSortRow>createArrayList();
		updatedIndexOfSortedRowMap.clear();
		return sortRows(rowsList, sortedRows, updatedIndexOfSortedRowMap);
	}

	/**
	 * Skipped while the model has pending edits, which leaves rows in their current positions
	 * during editing.
	 */
	private void sortAllRows() {
		if(!paneState.getPaneModel().hasPendingEdits()) {
			MiList<McPaneStateSortRow> sortRows = sortRows(rootRows, leafRows);
			allRows.clear();
			allRows.addAll(sortRows);
		}
	}

	MiList<MiIdentifier> getRows() {
		MiList<MiIdentifier> rows = McTypeSafe.createArrayList();
		for(McPaneStateSortRow psr : allRows) {
			rows.add(psr.getRowId().getId());
		}
		return rows;
	}

	/**
	 * Linear search over the sorted ids; -1 for an undefined id or one that is not present.
	 */
	public int getRowIndex(MiIdentifier id) {
		if(id.isDefined()) {
			MiList<MiIdentifier> rowsList = getRows();
			for(int i = 0; i < rowsList.size(); i++) {
				MiIdentifier rowId = rowsList.get(i);
				if(id.equalsTS(rowId)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Lists only the root rows' model indexes, one per line, in current root order.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < rootRows.size(); i++) {
			builder.append(rootRows.get(i).getModelRowIndex()).append('\n');
		}
		return builder.toString();
	}

	McRowInsertOffsets getSortRowOffsets() {
		return rowInsertOffsets;
	}

	/**
	 * Records where an init row was inserted: its model index, its row header id and an offset of
	 * 1. After a reset these are zero, zero and 0.
	 */
	static class McRowInsertOffsets {

		private static final MiModelIndex MODEL_ROW_INDEX_ZERO = McModelIndex.create(0);

		private MiModelIndex modelRowFromIndex;
		private MiModelIndex rowHeaderFromId;
		private int modelRowIndexOffset;

		McRowInsertOffsets() {
			resetRowIndices();
		}

		private void updateRowIndices(McPaneStateSortRow createRow) {
			modelRowFromIndex = createRow.getModelRowIndex(false);
			rowHeaderFromId = createRow.getRowHeaderId(false);
			modelRowIndexOffset = 1;
		}

		private void resetRowIndices() {
			modelRowFromIndex = MODEL_ROW_INDEX_ZERO;
			rowHeaderFromId = MODEL_ROW_INDEX_ZERO;
			modelRowIndexOffset = 0;
		}

		MiModelIndex getModelRowIndexOffsetFrom() {
			return modelRowFromIndex;
		}

		MiModelIndex getRowHeaderIdOffsetFrom() {
			return rowHeaderFromId;
		}

		int getModelRowIndexOffset() {
			return modelRowIndexOffset;
		}
	}

	/**
	 * Links rows into parent/child form. parentMap maps a row's target field values to that row. A
	 * row whose reference values equal an already registered key becomes that row's child, so a
	 * parent appearing later in allRows is not found and its child ends up a root. When target
	 * values repeat, the last registered row wins.
	 */
	private final class McTableStructureHandler {

		private final MiFieldMap fieldMap;
		private final MiList<MiKey> refFields = McTypeSafe.<MiKey>createArrayList();
		private final MiList<MiKey> targetFields = McTypeSafe.<MiKey>createArrayList();
		private final MiMap<MiList<McDataValue>, McPaneStateSortRow> parentMap = McTypeSafe.<MiList<McDataValue>, McPaneStateSortRow>createHashMap();

		private McTableStructureHandler() {
			// Without a parent reference the map is empty, and every row becomes a root.
			this.fieldMap = getParentRefMap().getElse(McForeignKeyDescriptor.createFieldMap());
			this.refFields.addAll(fieldMap.keySetTS());
			this.targetFields.addAll(fieldMap.valuesTS());
		}

		/**
		 * All three structures are cleared because this runs again on every rebuild. For non-tree
		 * panes the lookup key is an empty list against an empty parentMap, so every row becomes a
		 * root.
		 */
		private void buildTable() {
			rootRows.clear();
			leafRows.clear();
			parentMap.clear();
			for(McPaneStateSortRow currentSortRow : allRows) {
				MiList<McDataValue> parentRefDataValueList = McTypeSafe.<McDataValue>createArrayList();
				if(paneState.isTree()) {
					MiList<McDataValue> parentRefData = createParentRefData(currentSortRow.getModelRowIndex(), currentSortRow);
					parentRefDataValueList.addAll(parentRefData);
				}
				MiOpt<McPaneStateSortRow> parentRow = parentMap.getOptTS(parentRefDataValueList);
				buildTreeComposition(currentSortRow, parentRow);
			}
		}

		/**
		 * Registers the row under its target field values and returns its reference field values
		 * as the lookup key. Example: reference ParentId and target Id; a row with Id 5 is stored
		 * under [5], and a later row with ParentId 5 finds it.
		 */
		private MiList<McDataValue> createParentRefData(final MiModelIndex modelRowIndex, McPaneStateSortRow currentRow) {
			final MiPair<MiList<MiKey>, MiList<MiKey>> entryLists = fieldMap.getKeyValueLists();
			MiList<McDataValue> refFieldsValueList = paneState.getPaneModel().getDataValueList(modelRowIndex, entryLists.getKey());
			MiList<McDataValue> targetFieldsValueList = paneState.getPaneModel().getDataValueList(modelRowIndex, entryLists.getData());
			parentMap.put(targetFieldsValueList, currentRow);
			return refFieldsValueList;
		}

		/**
		 * Every row goes into leafRows; rows with a parent are added to its children, and the rest
		 * are added to the roots.
		 */
		private void buildTreeComposition(McPaneStateSortRow currentSortRow, MiOpt<McPaneStateSortRow> parentSortRow) {
			leafRows.put(currentSortRow.getModelRowIndex(), currentSortRow);
			currentSortRow.setParent(parentSortRow);
			if(parentSortRow.isDefined()) {
				parentSortRow.get().addChild(currentSortRow);
			} else {
				rootRows.add(currentSortRow);
			}
		}
	}
}
