/*
 * Plugs filter panes into the shared pane model factory: it supplies the filter spec facade and
 * builds a McPaneModelFilter from the facade that the inherited getSpecFacade returns.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public class McFilterPaneModelPluginFactory extends McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	/**
	 * Hook for the base factory; both the pane name and the spec response go to the filter facade.
	 */
	@Override
	protected McPaneModelSpecFacade createSpecFacade(MiContainerPaneName name,
			MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneSpecAugmentedResponse) {
		return McPaneModelSpecFacade.createFilterSpecFacade(name, paneSpecAugmentedResponse);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(
			final MiContainerPaneName name,
			final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback paneModelCallback,
			final MiOpt<MiList<MiDataProvider>> extenalDataProviders) {
		// The external data providers are handed to the model unchanged.
		return new McPaneModelFilter(getSpecFacade(name, paneSpecResponse), paneProxy, paneModelCallback, extenalDataProviders);
	}
}
