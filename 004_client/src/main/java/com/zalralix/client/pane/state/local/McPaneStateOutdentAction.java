/*
 * Implements the outdent table action. When run, it checks that the table has a current row and
 * that this row has a parent. It then merges the pane's focus request runner into the builder,
 * asks the executing pane model to outdent using the parent's model index, and marks the row
 * expanded. The action is enabled only when the base action is enabled, a pane state is present
 * and outdent is allowed for the current row.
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

final class McPaneStateOutdentAction extends McAbstractSpecTableAction<McPaneStateCommonTable> {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateOutdentAction.class);

	McPaneStateOutdentAction(MiKey actionName, MiActionSpec spec, McPaneStateCommonTable paneState, MiActionProperties actionProperties) {
		// The title is the pane model's entity-specific text for this action name, and the command
		// id binds it to the outdent command.
		super(actionName, spec, paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionName), "com.zalralix.client.command.outdent", paneState,
				actionProperties);
	}

	@Override
	protected void execute(McPaneStateCommonTable paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Start execution OUTDENT action");
		}
		outdentCurrentRow(paneState, executingPaneModel, builderPane);
	}

	private void outdentCurrentRow(McPaneStateCommonTable paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {

		final MiOpt<Integer> ptr = paneState.getCurrentRow();
		// A current row and a parent index for it are preconditions; if either is missing, the
		// asserts stop the outdent before the model is touched.
		McAssert.assertDefined(ptr, "The current row should be defined.");
		final MiOpt<MiModelIndex> parentModelIndex = paneState.getParentModelIndex(ptr.get());
		McAssert.assertTrue(parentModelIndex.isDefined(), "The current row doesn't have a parent row:" + ptr.get());

		// Merged before outdentRow so the focus request travels in the same builder as the outdent
		// request.
		paneState.mergeWithFocusRequestRunner(builderPane);
		executingPaneModel.outdentRow(parentModelIndex.get(), builderPane);
		// Afterwards the row at the previously read current index is marked expanded.
		paneState.setExpanded(ptr.get(), true);
	}

	@Deprecated
	void outdentCurrentRowTEST(McPaneStateCommonTable paneState) {
		// Runs the same steps with a new pane request runner and the executing pane model, whose
		// option must be defined here.
		outdentCurrentRow(paneState, getExecutingPaneModel().get(), new McRequestRunnerPane());
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateCommonTable> paneState = getPaneState();
		if (super.isEnabled() && paneState.isDefined() && isOutdentEnabledForCurrentRow(paneState.get())) {
			return true;
		}
		return false;
	}

}
