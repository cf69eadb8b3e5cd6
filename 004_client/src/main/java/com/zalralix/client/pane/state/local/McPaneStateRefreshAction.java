/*
 * Toolbar action that re-runs the pane's search. Executing it only asks the pane state's search
 * handler to refresh, passing true, and does nothing with the executing pane model.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

final class McPaneStateRefreshAction extends McAbstractSpecAction<McPaneStateZalralix> {

	McPaneStateRefreshAction(	final MiKey actionModelName, final MiActionSpec spec, final McPaneStateZalralix paneState,
			final MiActionProperties actionProperties) {
		super(actionModelName, spec, true, "com.zalralix.client.command.refresh", paneState, actionProperties);
	}

	@Override
	protected void execute(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		// The builder pane is not merged or used here, so a refresh adds no focus request runner
		// work to the request.
		paneState.getPaneSearchHandler().refresh(true);
	}
}
