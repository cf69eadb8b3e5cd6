/*
 * Finds the pane model plugin factory registered for a pane's plugin id and wraps it, together
 * with the pane's inputs, in a McPaneModelFacade. The real model is therefore built later, on the
 * facade's first use. The single shared instance holds the extension point.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.common.plugin.McPanePluginData;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelFactory;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

public final class McPaneModelFactory implements MiPaneModelFactory {

	private final static McPaneModelFactory instance = new McPaneModelFactory();

	/**
	 * Class-based extension point under the pane plugin id with the element names "pane" and
	 * "model"; getExtension looks up a contributed factory by plugin id.
	 */
	private final MiExtensionPoint<MiPaneModelPluginFactory> extensionPoint =
			McExtensionPointManager
					.createClassExtensionPoint(MiPaneModelPluginFactory.class, McPanePluginData.paneExtensionPluginId, "pane", "model");

	private McPaneModelFactory() {}

	public static MiPaneModelFactory getInstance() {
		return instance;
	}

	private MiOpt<MiPaneModelPluginFactory> getModelFactory(MiPluginId pluginId) {
		return extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiPaneModel4Workspace createPaneModel(
			final MiContainerPaneName name,
			final MiPane4Workspace.MiFrameworkData frameworkData,
			final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders,
			final MiWrap<MiPaneProxy4Model> paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback) {
		MiOpt<MiPaneModelPluginFactory> paneModelFactoryPtr = getModelFactory(frameworkData.getPluginId());
		if(paneModelFactoryPtr.isDefined()) {
			// The proxy is unwrapped here and held by the facade until its initialize hands it to
			// the plugin factory.
			return new McPaneModelFacade(
					paneModelFactoryPtr.get(),
					name,
					paneSpecResponse,
					paneProxy.unwrap(),
					wsCallback,
					externalDataProviders);
		} else {
			// A plugin id with no registered model factory fails at creation time, naming that id.
			throw McError.create("No pane model factory found for pane ID '" + frameworkData.getPluginId().asString() + "'");
		}
	}
}
