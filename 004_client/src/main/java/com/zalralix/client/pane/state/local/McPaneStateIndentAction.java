/*
 * Indents the table's current row by one level, as an action tied to the command id given in the
 * constructor. execute only logs and then hands off to indentOrMoveCurrentRow, which reads the row
 * context above the current row. When the row above lies inside a sub tree, the current row is
 * moved into that sub tree. Otherwise the row directly above becomes its new parent. Both paths
 * merge the pane state's focus request runner into the builder before the executing pane model
 * makes the change.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateIndentAction extends McAbstractSpecTableAction<McPaneStateCommonTable> {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateIndentAction.class);

	McPaneStateIndentAction(final MiKey actionName, final MiActionSpec spec, final McPaneStateCommonTable paneState, final MiActionProperties actionProperties) {
		// The label comes from the pane model's entity-specific text provider, looked up by the
		// same action name.
		super(actionName, spec, paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionName), "com.zalralix.client.command.indent", paneState, actionProperties);
	}

	@Override
	protected void execute(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		// Checked first, so nothing is logged unless debug is enabled for the table performance
		// marker.
		if(logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Start execution INDENT action");
		}
		indentOrMoveCurrentRow(paneState, executingPaneModel, builderPane);
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateCommonTable> paneStatePtr = getPaneState();
		// isIndentEnabledForCurrentRow is asked only when a pane state is present, because it
		// needs the state taken from the pointer.
		if(super.isEnabled() && paneStatePtr.isDefined() && isIndentEnabledForCurrentRow(paneStatePtr.get())) {
			return true;
		}
		return false;
	}

	private void indentCurrentRow(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<Integer> ptr = paneState.getCurrentRow();
		McAssert.assertDefined(ptr, "The current row should be defined.");
		// The sorted row just above the current one becomes the parent: for current row 4, the
		// model index of sorted row 3 is passed to indentRow.
		final MiOpt<MiModelIndex> newParentRowInModel = paneState.translateSortedRowToModelRow(ptr.get() - 1);
		// keep the new parent row expanded
		paneState.setExpanded(ptr.get() - 1, true);
		// Merged before indentRow, so the builder handed to the model already carries the pane
		// state's focus request runner.
		paneState.mergeWithFocusRequestRunner(builderPane);
		executingPaneModel.indentRow(newParentRowInModel, builderPane);
	}

	private void moveCurrentRowIntoSubTree(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<Integer> currentRowPtr = paneState.getCurrentRow();
		McAssert.assertDefined(currentRowPtr, "The current row should be defined.");
		final int indentLevelCurrentRow = paneState.getIndentationLevel(currentRowPtr.get());
		// For a current row at level 0, this asks findRowAbove for a row at level 1, starting from
		// the current row; the assertion requires that one exists.
		final MiOpt<Integer> targetRow = findRowAbove(paneState, currentRowPtr.get(), indentLevelCurrentRow + 1);
		McAssert.assertDefined(targetRow, "The current row should be above a sub tree.");
		final MiOpt<MiModelIndex> targetRowInModel = paneState.translateSortedRowToModelRow(targetRow.get());
		final MiOpt<MiModelIndex> currentModelRow = paneState.translateSortedRowToModelRow(currentRowPtr.get());
		// If the current sorted row has no model index, nothing is merged or moved.
		if(currentModelRow.isDefined()) {
			paneState.mergeWithFocusRequestRunner(builderPane);
			executingPaneModel.moveRow(currentModelRow.get(), targetRowInModel, builderPane);
		}
	}

	private void indentOrMoveCurrentRow(final McPaneStateCommonTable paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<Integer> currentRow = paneState.getCurrentRow();
		McAssert.assertDefined(currentRow, "Current row should be defined when indenting.");
		// Row 0 is excluded because no row above it can serve as a parent or a sub tree.
		McAssert.assertTrue(currentRow.get() > 0, "The root row cannot be indented.");
		final McPaneStateCommonTable.MeTreeTableRowContext contextAbove = paneState.getContextAbove(currentRow.get());
		if(contextAbove == McPaneStateCommonTable.MeTreeTableRowContext.ABOVE_ROW_IS_IN_SUB_TREE) {
			moveCurrentRowIntoSubTree(paneState, executingPaneModel, builderPane);
		} else {
			indentCurrentRow(paneState, executingPaneModel, builderPane);
		}
	}

	@Deprecated
	void indentOrMoveCurrentRowTEST(final McPaneStateCommonTable paneState) {
		// Requires getExecutingPaneModel() to be defined, since get() is called on it directly,
		// and uses a new McRequestRunnerPane as the builder.
		indentOrMoveCurrentRow(paneState, getExecutingPaneModel().get(), new McRequestRunnerPane());
	}

	@Deprecated
	boolean isIndentEnabledForCurrentRowTEST(final McPaneStateCommonTable paneState) {
		return isIndentEnabledForCurrentRow(paneState);
	}

}
