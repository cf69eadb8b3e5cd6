/*
 * Works out where a new table row goes before it is created. The static factory reads the current
 * row, the row count and the visible row count from the table sorter's pane state. The constructor
 * passes these values through the resolve methods in a fixed order. It first resolves an origin
 * row, which the model-index, state-index and sibling resolvers all share. The header id is then
 * derived from the resolved state index, and the append flag from the resolved model index. The
 * results are final and read back through package-private getters, and the sorter is kept for the
 * later parent lookup.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.layer.state.McStateIndex;
import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class McCreateDescriptor {
	// Properties (initialized by constructor):
	private final MiStateIndex rowStateIndex;
	/**
	 * The model row the new row takes, which equals the row count when the row is appended.
	 */
	private final MiModelIndex rowModelIndex;
	/**
	 * A model index built from the same integer as rowStateIndex.
	 */
	private final MiModelIndex rowHeaderId;
	/**
	 * The model row of the existing row next to the insertion point, used only by
	 * getParentSortRowModel; none for an empty table or an origin without a model row.
	 */
	private final MiOpt<MiModelIndex> siblingRowModelIndex;
	/**
	 * Set once when rowModelIndex equals the row count at creation.
	 */
	private final boolean addModelLine;
	private final McCommonTableSorter tableSorter;

	private static final Logger logger = LoggerFactory.getLogger(McCreateDescriptor.class);

	// Bodies of all the resolve methods:
	private static MiOpt<MiStateIndex> resolveOriginRowStateIndex(final McCommonTableSorter tableSorter,
			final boolean aAddLine,
			final boolean isInitializedByMouse,
			final MiStateIndex currentRowStateIndex,
			final int rowCount) {

		// Only an add-line request with the mouse flag moves away from the current row: it starts
		// at index rowCount and asks the sorter for the visible row above it in the subtree; an
		// empty table has nothing above, so none is returned.
		if (aAddLine && isInitializedByMouse) {
			if (rowCount == 0) {
				return McOpt.none();
			}
			MiStateIndex lastRowStateIndex = McStateIndex.create(rowCount);
			return tableSorter.getVisibleRowAboveInSubtree(lastRowStateIndex);
		}
		// Every other case uses the pane's current row as the origin.
		return McOpt.opt(currentRowStateIndex);
	}

	//
	// Methods that resolve and adjust the properties of the info class:
	//

	private static MiModelIndex resolveRowModelIndex(final McCommonTableSorter tableSorter,
			final boolean addLine,
			final MiOpt<MiStateIndex> aRowStateIndex,
			final int aRowCount,
			final int aVisibleRowCount) {

		// An add-line request always appends at model index rowCount, as does an origin with no
		// model row; otherwise the origin's model row is reused, e.g. origin state 2 sorted to
		// model 7 gives 7.
		final MiOpt<MiModelIndex> aRowModelIndex = tableSorter.translateSortedRowToModelRow(aRowStateIndex);
		if (!addLine && aRowModelIndex.isDefined()) {
			return aRowModelIndex.get();
		}
		return McModelIndex.create(aRowCount);
	}

	/**
	 * Returns the next sibling below the row, or failing that the next sibling below its parent;
	 * none when the row itself is none.
	 */
	private static MiOpt<Integer> getOncleRowBelowInSubtree(McPaneStateZalralix paneState, MiOpt<Integer> row) {
		if (row.isNone()) {
			return McOpt.none();
		}
		MiOpt<Integer> siblingRowBelow = paneState.getSiblingRowBelowInSubtree(row);
		if (siblingRowBelow.isDefined()) {
			return siblingRowBelow;
		}
		MiOpt<Integer> parentRow = paneState.getParent(row);
		return paneState.getSiblingRowBelowInSubtree(parentRow);
	}

	private static MiStateIndex resolveRowStateIndex(final McPaneStateZalralix paneState,
			final McCommonTableSorter tableSorter,
			final boolean addLine,
			final MiOpt<MiStateIndex> aRowStateIndex,
			final int aRowCount) {

		// Without add-line the row is created at the origin itself.
		if (!addLine && aRowStateIndex.isDefined()) {
			return aRowStateIndex.get();
		}
		// For an insertion, the parent of the origin is found and then the sibling below that
		// parent (or below the grandparent); the row goes at that state index, or at rowCount when
		// neither exists, e.g. 5 rows and no such sibling give state index 5.
		MiOpt<Integer> intStateIndex = aRowStateIndex.isDefined() ? McOpt.opt(aRowStateIndex.get().asInt()) : McOpt.none();

		MiOpt<Integer> parentRow = paneState.getParent(intStateIndex);
		MiOpt<Integer> siblingBelowRow = getOncleRowBelowInSubtree(paneState, parentRow);
		int rowStateIndex = siblingBelowRow.getElse(aRowCount);
		return McStateIndex.create(rowStateIndex);
	}

	private static MiModelIndex resolveRowHeaderId(final McCommonTableSorter tableSorter, final MiStateIndex aRowStateIndex) {
		// Reuses the integer of the resolved state index as a model index.
		return McModelIndex.create(aRowStateIndex.asInt());
	}

	private static MiOpt<MiModelIndex> resolveSiblingRowModelIndex(final McCommonTableSorter tableSorter,
			final boolean addLine,
			final MiOpt<MiStateIndex> aRowStateIndex,
			final int aRowCount) {

		final MiOpt<MiModelIndex> initRowModelIndex = tableSorter.translateSortedRowToModelRow(aRowStateIndex);
		// No sibling exists in an empty table or when the origin has no model row.
		if (aRowCount == 0 || initRowModelIndex.isNone()) {
			return McOpt.none();
		}
		if (addLine) {
			return initRowModelIndex;
		}
		// Without add-line the sibling is the model row after the origin, e.g. origin model 3
		// gives 4; with add-line it is the origin's own model row.
		return McOpt.opt(initRowModelIndex.get().plus(1));
	}

	//
	// Constructors & post-constructor initialization:
	//

	private McCreateDescriptor(final McPaneStateZalralix paneState,
			final McCommonTableSorter tableSorter,
			final boolean addLine,
			final boolean isInitializedByMouse,
			final MiStateIndex currentRowStateIndex,
			final int rowCount,
			final int visibleRowCount) {

		this.tableSorter = tableSorter;
		MiOpt<MiStateIndex> originRowStateIndex = resolveOriginRowStateIndex(tableSorter,
				addLine,
				isInitializedByMouse,
				currentRowStateIndex,
				rowCount);
		this.rowModelIndex = resolveRowModelIndex(tableSorter, addLine,
				originRowStateIndex,
				rowCount,
				visibleRowCount);
		this.rowStateIndex = resolveRowStateIndex(paneState,
				tableSorter,
				addLine,
				originRowStateIndex,
				rowCount);
		this.siblingRowModelIndex = resolveSiblingRowModelIndex(tableSorter, addLine,
				originRowStateIndex,
				rowCount);
		// Must run after rowStateIndex is assigned, because it reads that field.
		this.rowHeaderId = resolveRowHeaderId(tableSorter, rowStateIndex);
		// Every add-line request gets rowCount from resolveRowModelIndex, so the flag is then
		// always true; it is also true when the origin had no model row.
		this.addModelLine = this.rowModelIndex.asInt() == rowCount;
		if (logger.isDebugEnabled()) {
			logger.debug(this.toString());
		}
	}

	static McCreateDescriptor create(final McCommonTableSorter tableSorter,
			final boolean addLine,
			final boolean activatedFromField) {

		// The activatedFromField argument becomes the constructor's isInitializedByMouse
		// parameter, and all pane values are read at call time.
		return new McCreateDescriptor(
				tableSorter.getPaneState(),
				tableSorter,
				addLine,
				activatedFromField,
				tableSorter.getPaneState().getCurrentRowIndex(),
				tableSorter.getPaneState().getRowCount(),
				tableSorter.getNumVisibleRows());
	}

	// Getters:

	MiStateIndex getRowStateIndex() {
		return rowStateIndex;
	}

	MiModelIndex getRowModelIndex() {
		return rowModelIndex;
	}

	MiModelIndex getRowHeaderId() {
		return rowHeaderId;
	}

	/**
	 * Looks up the sort row for the sibling model index and returns its parent; none when there is
	 * no sibling or no sort row for it.
	 */
	MiOpt<McPaneStateSortRow> getParentSortRowModel() {
		final MiOpt<McPaneStateSortRow> paneStateSiblingRow = tableSorter.getPaneStateSortRow(siblingRowModelIndex);
		if (paneStateSiblingRow.isDefined()) {
			return paneStateSiblingRow.get().getParent();
		}

		return McOpt.none();
	}

	public boolean isAddModelLine() {
		return addModelLine;
	}

	@Override
	public String toString() {
		// Used by the constructor's debug log; the addLine entry shows the addModelLine flag.
		final StringBuilder builder = new StringBuilder();
		builder.append("McPaneStateRowCreateData [rowStateIndex=");
		builder.append(rowStateIndex);
		builder.append(", rowModelIndex=");
		builder.append(rowModelIndex);
		builder.append(", rowHeaderId=");
		builder.append(rowHeaderId);
		builder.append(", siblingRowModelIndex=");
		builder.append(siblingRowModelIndex);
		builder.append(", addLine=");
		builder.append(isAddModelLine());
		builder.append("]");
		return builder.toString();
	}

}
