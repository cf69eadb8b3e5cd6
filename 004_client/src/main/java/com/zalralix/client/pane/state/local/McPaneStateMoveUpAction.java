/*
 * Moves the table's current row up by one sibling position, using one of two model operations.
 * When the sibling above sits directly under its parent, the row is indented under that parent
 * with getParentModelIndex and indentRow. Otherwise the sibling two positions above is looked up
 * and passed to moveRow as the target, or none when no such sibling exists. Both paths merge the
 * focus request runner into the builder before calling the model.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

final class McPaneStateMoveUpAction extends McAbstractSpecTableAction<McPaneStateCommonTable> {

	McPaneStateMoveUpAction(final MiKey actionName, final MiActionSpec spec, final McPaneStateCommonTable paneState, final MiActionProperties actionProperties) {
		super(actionName, spec, paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionName), "com.zalralix.client.command.moveUp", paneState, actionProperties);
	}

	@Override
	protected void execute(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		moveCurrentRowUp(paneState, executingPaneModel, builderPane);
	}

	private boolean isFirstChildOfParent(final McPaneStateCommonTable paneState, final int row) {
		// The row counts as a first child when the context above it reports its parent.
		if(paneState.getContextAbove(row) == McPaneStateCommonTable.MeTreeTableRowContext.ABOVE_ROW_IS_PARENT) {
			return true;
		}
		return false;
	}

	private boolean isIndentForMoveUp(final McPaneStateCommonTable paneState, final int row) {
		// Row 1 could only find row 0 as its sibling, which the check below rejects, so rows up to
		// 1 skip the search and return false.
		if(row > 1) {
			final int indentLevelCurrentRow = paneState.getIndentationLevel(row);
			final MiOpt<Integer> firstSibling = findRowAbove(paneState, row - 1, indentLevelCurrentRow);
			McAssert.assertDefined(firstSibling, "The current row should have a sibling above to perform move up.");
			// Example: P is at row 0, Q is at row 1 one level deeper, and the current row R is at
			// row 2 on Q's level. If findRowAbove returns row 1 and the row above Q is its parent,
			// the indent path is taken.
			if(firstSibling.get() > 0 && isFirstChildOfParent(paneState, firstSibling.get())) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Moves the current row up. If the sibling above the current row is the
	 * first child of its parent, the row is moved by indenting it under the
	 * parent; otherwise it is moved with a plain move.
	 */
	private void moveCurrentRowUp(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<Integer> ptr = paneState.getCurrentRow();
		McAssert.assertDefined(ptr, "The current row should be defined.");
		McAssert.assertTrue(ptr.get() > 0, "The current row should be > 0.");

		if(isIndentForMoveUp(paneState, ptr.get())) {
			useIndentToMoveRowUp(paneState, ptr.get(), executingPaneModel, builderPane);
		} else {
			useMoveUpToMoveRowUp(paneState, ptr.get(), executingPaneModel, builderPane);
		}
	}

	/**
	 * Finds the sibling row above the sibling directly above the given row,
	 * at the same indentation level.
	 *
	 * @return the target row, or none if the sibling above is the first row
	 */
	private MiOpt<Integer> getTargetRowForMoveUp(final McPaneStateCommonTable paneState, final int row) {
		final int indentLevelCurrentRow = paneState.getIndentationLevel(row);
		final MiOpt<Integer> firstSibling = findRowAbove(paneState, row - 1, indentLevelCurrentRow);
		McAssert.assertDefined(firstSibling, "The current row should have a sibling above to perform move up.");
		if(firstSibling.get() > 0) {
			// Example: A, B and C are siblings at rows 0, 1 and 2 on one level. With current row 2
			// the first sibling is row 1, and if findRowAbove returns row 0, row 0 is the target.
			// With current row 1 the first sibling is row 0, and none is returned.
			final MiOpt<Integer> nextSibling = findRowAbove(paneState, firstSibling.get() - 1, indentLevelCurrentRow);
			return McOpt.opt(nextSibling.get());
		}
		return McOpt.none();
	}

	private void useMoveUpToMoveRowUp(final McPaneStateCommonTable paneState, final int row, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<MiModelIndex> modelRow = paneState.translateSortedRowToModelRow(row);
		if(modelRow.isDefined()) {
			final MiOpt<Integer> targetRow = getTargetRowForMoveUp(paneState, row);
			// When no target row exists, this stays none and is still passed to moveRow.
			MiOpt<MiModelIndex> targetRowInModel = McOpt.none();
			if(targetRow.isDefined()) {
				targetRowInModel = paneState.translateSortedRowToModelRow(targetRow.get());
			}
			paneState.mergeWithFocusRequestRunner(builderPane);
			executingPaneModel.moveRow(modelRow.get(), targetRowInModel, builderPane);
		}
	}

	private void useIndentToMoveRowUp(final McPaneStateCommonTable paneState, final int row, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		// The parent index comes straight from the pane state rather than from translating a
		// sorted row.
		final MiOpt<MiModelIndex> parentIndex = paneState.getParentModelIndex(row);
		paneState.mergeWithFocusRequestRunner(builderPane);
		executingPaneModel.indentRow(parentIndex, builderPane);
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateCommonTable> paneStatePtr = getPaneState();
		// Gated by the same isIndentEnabledForCurrentRow check that the indent action uses.
		if(super.isEnabled() && paneStatePtr.isDefined() && isIndentEnabledForCurrentRow(paneStatePtr.get())) {
			return true;
		}
		return false;
	}

	@Deprecated
	void moveCurrentRowUpTEST(final McPaneStateCommonTable paneState) {
		// Requires a defined executing pane model and runs with a new McRequestRunnerPane.
		moveCurrentRowUp(paneState, getExecutingPaneModel().get(), new McRequestRunnerPane());
	}

}
