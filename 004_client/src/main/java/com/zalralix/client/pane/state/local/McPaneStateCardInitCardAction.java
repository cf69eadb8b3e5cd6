/*
 * Runs the initialize command for a card pane. When executed it logs at debug level, reads the
 * wizard layout name and post-triggers from the action properties, and builds a launch handler
 * that requests focus on the card once launch completes. It then hands these to the pane model's
 * initializeAction together with the builder pane, and it reports that it handles its wizard
 * itself.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateCardInitCardAction extends McAbstractSpecAction<McPaneStateCard> {
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateCardInitCardAction.class);

	McPaneStateCardInitCardAction(MiKey actionStateName, MiKey actionModelName, MiActionSpec actionSpec, McPaneStateCard paneStateCard, MiActionProperties actionProperties) {
		// Passes the fixed initialize command id to the shared base, together with the model name,
		// spec, owning card state and properties.
		super(actionModelName, actionSpec, true, "com.zalralix.client.command.initialize", paneStateCard, actionProperties);
	}

	@Override
	protected void execute(McPaneStateCard paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) logger.debug("Pane '{}' is initialized.", getTitle().asString());
		MiLayoutName wizardLayoutFile = getActionProperties().getWizardLayoutName();
		MiLayoutView wizardName = getWizardLayout();
		// The launch handler wraps a runner that requests focus on this card state once the launch
		// completes, and it is paired with the finish-title expression; that same expression is
		// also passed straight to initializeAction.
		MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler = new McBaseStateLaunchHandler(new McRequestFocusOnLaunchCompletedRunner(paneState), getFinishTitleExpression());
		executingPaneModel.initializeAction(builderPane, wizardLayoutFile, wizardName, getFinishTitleExpression(), false, launchHandler, getActionProperties().getPostTriggers());
	}

	@Override
	public boolean isWizardHandledInternally() {
		// Always true, so callers treat this action as managing its own wizard, matching the
		// wizard layout it passes into initializeAction.
		return true;
	}
}
