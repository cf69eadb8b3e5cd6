/*
 * Implements the print-this action: when run, it logs the pane title at debug level, merges the
 * pane's focus request runner into the builder, and asks the launched pane model to print through
 * that builder.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStatePrintThisAction extends McAbstractSpecAction<McPaneStateZalralix> {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStatePrintThisAction.class);

	McPaneStatePrintThisAction(MiKey actionModelName, MiActionSpec.MiPrintThisActionSpec actionSpec, McPaneStateZalralix paneState, MiActionProperties actionProperties) {
		// Unlike the print action, no text title is passed here, only the flag true and the
		// print-this command id.
		super(actionModelName, actionSpec, true, "com.zalralix.client.command.printthis", paneState, actionProperties);
	}

	@Override
	protected void execute(McPaneStateZalralix paneState, MiZalralixPaneModel4State launchedPane, MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("'PrintThis' is executed in pane '{}'", getTitle().asString());
		}
		// Merging first puts the focus request into the same builder that printThis fills.
		paneState.mergeWithFocusRequestRunner(builderPane);
		launchedPane.printThis(builderPane);
	}

}
