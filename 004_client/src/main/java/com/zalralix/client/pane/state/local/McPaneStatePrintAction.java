/*
 * Implements the print action. It keeps the print pane name and the layout name from the print
 * spec, and when run it asks the executing pane model to print with them. The launch handler it
 * passes combines a runner that requests focus on the pane state when the launch completes with
 * the action's finish title expression.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

final class McPaneStatePrintAction extends McAbstractSpecAction<McPaneStateZalralix> {

	private final MiContainerPaneName	printPaneName;
	private final MiLayoutName			layoutName;

	McPaneStatePrintAction(MiKey actionModelName, MiActionSpec.MiPrintActionSpec actionSpec, McPaneStateZalralix paneState, MiActionProperties actionProperties) {
		// The title is the entity-specific action text with ellipses added, and the command id
		// binds it to the print command.
		super(actionModelName, actionSpec, McClientText.ellipsesText(paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionModelName)), "com.zalralix.client.command.print",
				paneState, actionProperties);
		this.printPaneName = actionSpec.getPrintName();
		this.layoutName = actionSpec.getLayoutName();
	}

	@Override
	protected void execute(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		print(paneState, executingPaneModel, builderPane, this.printPaneName, this.layoutName);
	}

	private void print(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane, MiContainerPaneName printName, MiLayoutName aLayoutName) {
		// A new handler is made for each print, so every launch gets its own focus runner for this
		// pane state.
		final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler = new McBaseStateLaunchHandler(new McRequestFocusOnLaunchCompletedRunner(paneState), getFinishTitleExpression());
		executingPaneModel.print(builderPane, printName, aLayoutName, launchHandler);
	}

	@Override
	public boolean isWizardHandledInternally() {
		return true;
	}

}
