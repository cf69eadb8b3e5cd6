/*
 * Holds the shared execute step for table actions that add or insert a row. It marks the pane as
 * initializing and queues post-GUI work that removes the focus strategy and cleans up on cancel.
 * It then asks the executing pane model to initialise the action, with a launch handler that
 * requests focus on the pane when the launch completes. Subclasses choose add or insert via isAdd
 * and supply the debug log pattern.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McAbstractPaneStateTableAddInsertAction<T extends McPaneStateCommonTable> extends McAbstractSpecTableAction<McPaneStateCommonTable> {

	private static final Logger logger = LoggerFactory.getLogger(McAbstractPaneStateTableAddInsertAction.class);

	McAbstractPaneStateTableAddInsertAction(
		MiKey actionName,
		MiActionSpec actionSpec,
		String commandId,
		McPaneStateCommonTable paneState,
		MiActionProperties actionProperties) {
		// The action title comes from the pane model's entity-specific text for the action name,
		// not from the spec title.
		super(
			actionName, actionSpec, paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionName), commandId, paneState, actionProperties);
	}

	@Override
	protected void execute(McPaneStateCommonTable paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		// A pane that is already initializing ignores the request, so a repeated trigger does not
		// start a second initialisation.
		if(!paneState.isInitializing()) {
			if(logger.isDebugEnabled()) {
				logger.debug(getLogExecutionPlaceholder(), getTitle().asString(), paneState.getCurrentRow());
			}
			paneState.setInitializing(true);
			builderPane.createPostGui(new McRemoveFocusStrategyPostRunnable(paneState));
			addPostGuiCancel(builderPane, paneState);
			MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler = new McBaseStateLaunchHandler(
				new McRequestFocusOnLaunchCompletedRunner(paneState),
				getFinishTitleExpression());
			// Passes undefined layout name and view, together with the post-triggers from the
			// action properties, so the model decides what to show.
			executingPaneModel.initializeAction(builderPane, McLayoutName.undefined(), McLayoutView.undefined(), getTitleExpression(), isAdd(), launchHandler, getActionProperties().getPostTriggers());
		}

	}

	private void addPostGuiCancel(MiRequestRunner.MiBuilderPane builderPane, McPaneStateCommonTable paneState) {
		// On cancel, an add navigates back to the row of the pane's focus candidate field, while
		// an insert runs McInitializePostCancelRunnable on the pane.
		if(isAdd()) {
			paneState.addPostGuiCancelToNavigateToRowBuilder(builderPane, paneState.getFocusCandidateAsPaneField());
		} else {
			builderPane.createPostGuiCancel(new McInitializePostCancelRunnable(paneState));
		}
	}

	protected abstract String getLogExecutionPlaceholder();

	protected abstract boolean isAdd();

}
