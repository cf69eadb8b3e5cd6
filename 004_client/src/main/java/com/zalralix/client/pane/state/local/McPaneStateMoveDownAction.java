/*
 * Moves the table's current row down by passing it and the next sibling in its sub tree to the
 * pane model's moveRow. The sibling is found with getSiblingRowBelowInSubtree. Both rows are
 * translated from sorted positions to model indexes, and the focus request runner is merged into
 * the builder before the move. isEnabled gates the action on isMoveDownEnabledForCurrentRow.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

final class McPaneStateMoveDownAction extends McAbstractSpecTableAction<McPaneStateCommonTable> {

	McPaneStateMoveDownAction(final MiKey actionName, final MiActionSpec spec, final McPaneStateCommonTable paneState, final MiActionProperties actionProperties) {
		super(actionName, spec, paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionName), "com.zalralix.client.command.moveDown", paneState, actionProperties);
	}

	@Override
	protected void execute(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		moveCurrentRowDown(paneState, executingPaneModel, builderPane);
	}

	private void moveCurrentRowDown(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<Integer> currentRowPtr = paneState.getCurrentRow();
		McAssert.assertDefined(currentRowPtr, "The current row should be defined.");
		// The last row cannot move down: with 5 rows, rows 0 to 3 pass and row 4 fails.
		McAssert.assertTrue(currentRowPtr.get() < paneState.getRowCount() - 1, "Wrong current row: " + currentRowPtr.get());
		// The sibling lookup is given the MiOpt itself, not its value, and it must find a row.
		final MiOpt<Integer> targetRow = paneState.getSiblingRowBelowInSubtree(currentRowPtr);
		McAssert.assertDefined(targetRow, "Target row is undefined for row " + currentRowPtr.get());
		final MiOpt<MiModelIndex> targetRowInModel = paneState.translateSortedRowToModelRow(targetRow.get());
		final MiOpt<MiModelIndex> currentModelRow = paneState.translateSortedRowToModelRow(currentRowPtr.get());
		// Without a model index for the current row, nothing is merged or moved; an undefined
		// target index is still passed to moveRow as it is.
		if(currentModelRow.isDefined()) {
			paneState.mergeWithFocusRequestRunner(builderPane);
			executingPaneModel.moveRow(currentModelRow.get(), targetRowInModel, builderPane);
		}
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateCommonTable> paneStatePtr = getPaneState();
		if(super.isEnabled() && paneStatePtr.isDefined() && isMoveDownEnabledForCurrentRow(paneStatePtr.get())) {
			return true;
		}
		return false;
	}

	@Deprecated
	void moveCurrentRowDownTEST(final McPaneStateCommonTable paneState) {
		// Requires a defined executing pane model and uses a new McRequestRunnerPane as the
		// builder.
		moveCurrentRowDown(paneState, getExecutingPaneModel().get(), new McRequestRunnerPane());
	}

	@Deprecated
	boolean isMoveDownEnabledForCurrentRowTEST(final McPaneStateCommonTable paneState) {
		return isMoveDownEnabledForCurrentRow(paneState);
	}

}
