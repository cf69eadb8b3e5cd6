/*
 * Plugin factory for table pane models that builds a table spec facade from the pane name and
 * wraps it in a McPaneModelTable.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public class McTablePaneModelPluginFactory extends McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	/**
	 * Unlike the root factory, this factory passes the pane name into the spec facade.
	 */
	@Override
	protected McPaneModelSpecFacade createSpecFacade(final MiContainerPaneName paneName, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		return McPaneModelSpecFacade.createTableSpecFacade(paneName, paneResponse);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(
			final MiContainerPaneName paneName,
			final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		// The pane name reaches the model only through the spec facade; McPaneModelTable takes no
		// name argument.
		return new McPaneModelTable(
				getSpecFacade(paneName, paneResponse),
				paneProxy,
				wsCallback,
				externalDataProviders
				);
	}

}
