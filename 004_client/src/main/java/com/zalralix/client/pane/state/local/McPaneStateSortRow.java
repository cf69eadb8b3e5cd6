/*
 * Row wrapper used by the common table sorter. Each row holds a model row index and a row header
 * id, and compares by the sorter's current column value and direction. Rows form a tree through an
 * optional parent and an ordered child list, into which init rows can be inserted at a given
 * position. Indices are read through the sorter's shared insert offsets. A row at or past the
 * offset start shifts by the offset, except init rows, which keep their stored indices.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiRowId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;

final class McPaneStateSortRow implements Comparable<McPaneStateSortRow> {

	private final MiModelIndex modelRowIndex;
	private final MiModelIndex rowHeaderId;
	private final McCommonTableSorter tableSorter;

	private final McPaneStateZalralix paneState;

	private final MiList<McPaneStateSortRow> children = McTypeSafe.createArrayList();
	private MiOpt<McPaneStateSortRow> parent = McOpt.none();

	/**
	 * True only for rows built by createInitSortRow; such rows never have offsets applied.
	 */
	private final boolean isInitLine;

	private McPaneStateSortRow(final MiModelIndex modelRowIndex, final MiModelIndex rowHeaderId, final McCommonTableSorter sortedMap, final McPaneStateZalralix paneState,
			final boolean isCreateRow) {
		this.modelRowIndex = modelRowIndex;
		this.rowHeaderId = rowHeaderId;
		this.paneState = paneState;
		this.tableSorter = sortedMap;
		this.isInitLine = isCreateRow;
	}

	public static McPaneStateSortRow createSortRow(final MiModelIndex modelIndex, final McCommonTableSorter sortedMap, final McPaneStateZalralix paneState) {
		// Ordinary rows use their model index as the row header id too.
		return new McPaneStateSortRow(modelIndex, modelIndex, sortedMap, paneState, false);
	}

	public static McPaneStateSortRow createInitSortRow(final MiModelIndex modelRowIndex, final MiModelIndex rowHeaderId, final McCommonTableSorter sortedMap,
			final McPaneStateZalralix paneState) {
		return new McPaneStateSortRow(modelRowIndex, rowHeaderId, sortedMap, paneState, true);
	}

	boolean isInitLine() {
		return this.isInitLine;
	}

	McCommonTableSorter.McRowInsertOffsets getSortRowOffsets() {
		return this.tableSorter.getSortRowOffsets();
	}

	MiModelIndex getModelRowIndex() {
		return getModelRowIndex(true);
	}

	MiModelIndex getModelRowIndex(final boolean useOffset) {
		final McCommonTableSorter.McRowInsertOffsets sortRowOffsets = getSortRowOffsets();
		final int modelRowIndexOffset = sortRowOffsets.getModelRowIndexOffset();
		// The stored index is returned unchanged when offsets are off, the row is an init line,
		// the offset is zero, or the index lies before the offset start. For example, an offset of
		// 2 from 5 turns index 7 into 9 but leaves 3 as 3.
		if ( !useOffset || isInitLine() || modelRowIndexOffset == 0 || this.modelRowIndex.LT(sortRowOffsets.getModelRowIndexOffsetFrom()) ) {
			return this.modelRowIndex;
		} else {
			return this.modelRowIndex.plus(modelRowIndexOffset);
		}
	}

	private MiModelIndex getRowHeaderId() {
		return getRowHeaderId(true);
	}

	MiModelIndex getRowHeaderId(final boolean useOffset) {
		final McCommonTableSorter.McRowInsertOffsets sortRowOffsets = getSortRowOffsets();
		final int offset = sortRowOffsets.getModelRowIndexOffset();
		// Uses the same offset amount as the model index but its own start point, the row header
		// offset start.
		if ( !useOffset || isInitLine() || offset == 0 || this.rowHeaderId.LT(sortRowOffsets.getRowHeaderIdOffsetFrom()) ) {
			return this.rowHeaderId;
		}
		return this.rowHeaderId.plus(offset);
	}

	private McRowIdDataValue getContextIdDataValue() {
		return McRowIdDataValue.create(getModelRowIndex());
	}

	private McRowIdDataValue getRowIdDataValue() {
		return McRowIdDataValue.create(getRowHeaderId());
	}

	/**
	 * Uses the sorter's auto-position value for the shifted model index when there is one,
	 * otherwise the row-id value of that index.
	 */
	private McDataValue getAutoPositionValue() { // calculate contextId
		final MiOpt<McDataValue> autoPositionValue = this.tableSorter.getAutoPositionValue(getModelRowIndex());
		if ( autoPositionValue.isDefined() ) {
			return autoPositionValue.get();
		} else {
			return getContextIdDataValue();
		}
	}

	MiTableRowIdentifier getRowId() {
		final MiRowId rowId = getRowIdDataValue().getRowId();
		final McDataValue treeContextId = getAutoPositionValue();
		return new McTableRowIdentifier(rowId, treeContextId);
	}

	MiList<McPaneStateSortRow> getChildren() {
		return this.children;
	}

	boolean hasChildren() {
		if ( this.children == null ) { return false; }
		return this.children.isEmpty() == false;
	}

	MiOpt<McPaneStateSortRow> getParent() {
		return this.parent;
	}

	void setParent(final MiOpt<McPaneStateSortRow> parent) {
		this.parent = parent;
	}

	void addChild(final McPaneStateSortRow child) {
		this.children.add(child);
	}

	void insertInitRowAsChild(final McPaneStateSortRow initRow) {
		// The init row goes before the child whose shifted model index is one past the init row's
		// own index, or at the end if no child has it. For example, an init row at 4 is placed
		// before the child at 5.
		final MiModelIndex initModelRowIndex = initRow.getModelRowIndex().plus(1);
		final MiOpt<Integer> insertionIndex = findChildWithModelIndex(initModelRowIndex);
		if ( insertionIndex.isDefined() ) {
			this.children.add(insertionIndex.get(), initRow);
		} else {

			// When it's appended after the last child.
			this.children.add(initRow);
		}
	}

	private MiOpt<Integer> findChildWithModelIndex(final MiModelIndex modelIndex) {
		for ( int i = 0; i < this.children.size(); i++ ) {
			if ( this.children.get(i).getModelRowIndex().equalsTS(modelIndex) ) { return McOpt.opt(i); }
		}
		return McOpt.none();
	}

	/**
	 * Returns 0 when the sort column is not among the pane fields, so all rows then compare equal.
	 * Descending order negates the value comparison.
	 */
	@Override
	public int compareTo(final McPaneStateSortRow otherRow) {
		// sorting column name
		final MiKey sortColumnName = this.tableSorter.getSortColumnName();

		// look up the column (it might not be part of the view)
		final MiOpt<MiPaneFieldState> sortColumn = this.paneState.getPaneFields().getFieldByModelName(sortColumnName);
		int result = 0;
		if ( sortColumn.isDefined() ) { // only compare if column exists
			final McDataValue thisRowValue = getValue(sortColumnName);
			final McDataValue otherRowValue = otherRow.getValue(sortColumnName);
			result = thisRowValue.compareTo(otherRowValue);
			if ( this.tableSorter.getSortOrder() == MeTableSortOrder.DESCENDING ) {
				result = -result;
			}
		}
		return result;
	}

	private McDataValue getValue(final MiKey columnName) {
		// An undefined column name compares by the row header id value instead of a cell value.
		return columnName.isDefined() ? this.paneState.getValue(columnName, getModelRowIndex()) : getRowIdDataValue();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both hashCode and equals read offset-adjusted indices, so their results depend on the
		// sorter's current offsets.
		result = prime * result + getModelRowIndex().asInt();
		result = prime * result + ((getRowIdDataValue() == null) ? 0 : getRowIdDataValue().hashCode());
		return result;
	}

	@Override
	@Deprecated
	public boolean equals(final Object obj) {
		if ( this == obj ) { return true; }
		if ( obj == null ) { return false; }
		if ( getClass() != obj.getClass() ) { return false; }
		final McPaneStateSortRow other = (McPaneStateSortRow)obj;
		if ( !getModelRowIndex().equalsTS(other.getModelRowIndex()) ) { return false; }
		if ( getRowIdDataValue() == null ) { return false; }
		if ( !getRowIdDataValue().equalsTS(other.getRowIdDataValue()) ) { return false; }
		return true;
	}

	public boolean equalsTS(final McPaneStateSortRow that) {
		return equals(that);
	}

	@Override
	public String toString() {
		// Debug text that starts with a newline, so a list of rows prints one per line.
		return new StringBuilder()
				.append("\nGui index: ").append(getRowIdDataValue())
				.append(", modelIndex: ").append(getModelRowIndex())
				.append(", context: ").append(getAutoPositionValue().getAsString())
				.append(", createRow: ").append(isInitLine())
				.append(", parent: ").append(this.parent.isDefined() ? this.parent.get().getRowIdDataValue() : "Undefined")
				.toString();
	}
}
