/*
 * Plugin factory for root pane models that pairs an empty spec facade with a McPaneModelRoot.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public class McRootPaneModelPluginFactory extends McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	/**
	 * The name is ignored; only the optional pane response is passed to the empty spec facade.
	 */
	@Override
	protected McPaneModelSpecFacade createSpecFacade(final MiContainerPaneName name, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		return McPaneModelSpecFacade.createEmptySpecFacade(paneResponse);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(
			final MiContainerPaneName name,
			final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		// The name is passed directly to the root model as well as used to obtain the spec facade.
		return new McPaneModelRoot(
				name,
				getSpecFacade(name, paneResponse),
				paneProxy,
				wsCallback,
				externalDataProviders
				);
	}
}
