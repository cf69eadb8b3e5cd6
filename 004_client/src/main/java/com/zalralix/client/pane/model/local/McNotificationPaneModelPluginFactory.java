/*
 * Factory for notification panes. It reuses the parent pane model factory but builds its spec
 * facade as a table spec and creates a notification pane model.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public class McNotificationPaneModelPluginFactory extends McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	@Override
	protected McPaneModelSpecFacade createSpecFacade(final MiContainerPaneName paneName,
													 final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		return McPaneModelSpecFacade.createTableSpecFacade(paneName, paneResponse);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(final MiContainerPaneName paneName,
												 final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse, final MiPaneProxy4Model paneProxy,
												 final MiPaneModel4Workspace.MiCallback wsCallback, final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		// The spec facade comes from the inherited getSpecFacade, not from a direct call to
		// createSpecFacade. The other arguments are passed to the new model unchanged.
		return new McPaneModelNotification(paneName, getSpecFacade(paneName, paneResponse), paneProxy, wsCallback, externalDataProviders);
	}

}
