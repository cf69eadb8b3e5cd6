/*
 * Declares the factory that builds a workspace pane model from its container pane name, framework
 * data, an optional spec response, optional data providers, a wrapped model proxy and the
 * workspace callback.
 */
package com.zalralix.client.pane.model;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

public interface MiPaneModelFactory{

	/**
	 * Both the spec response and the data provider list are optional, so a model can be created
	 * before its spec or its data sources are known.
	 */
	public abstract MiPaneModel4Workspace createPaneModel(
		MiContainerPaneName containerPaneName,
		MiPane4Workspace.MiFrameworkData fd,
			MiOpt<MiPaneModel4Workspace.MiSpecResponse> specResponse,
		MiOpt<MiList<MiDataProvider>> dataProvider,
		MiWrap<MiPaneProxy4Model> paneProxy4Model,
		MiPaneModel4Workspace.MiCallback callback);
}
