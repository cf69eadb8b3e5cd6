/*
 * Plugs empty panes into the shared pane model factory: it supplies an empty spec facade, built
 * from the response alone, and builds a McPaneModelEmpty from it.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public class McEmptyPaneModelPluginFactory extends McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	/**
	 * The pane name is not passed to the empty facade; only the spec response is used.
	 */
	@Override
	protected McPaneModelSpecFacade createSpecFacade(MiContainerPaneName name,
			MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneSpecAugmentedResponse) {
		return McPaneModelSpecFacade.createEmptySpecFacade(paneSpecAugmentedResponse);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(final MiContainerPaneName name, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			MiPaneProxy4Model paneProxy, MiPaneModel4Workspace.MiCallback paneModelCallback, MiOpt<MiList<MiDataProvider>> extenalDataProviders) {
		// The facade comes from the inherited getSpecFacade; the external data providers pass
		// through unchanged.
		return new McPaneModelEmpty(getSpecFacade(name, paneSpecResponse), paneProxy, paneModelCallback, extenalDataProviders);
	}

}
