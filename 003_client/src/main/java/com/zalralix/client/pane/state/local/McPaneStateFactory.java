/*
 * Chooses the pane state plugin for a pane and wraps it. One shared instance, created when the
 * class loads, holds a class extension point for MiPaneStatePluginFactory. createPaneState reads
 * the plugin id from the model's framework data and looks up that plugin's factory. It returns an
 * unbuilt McPaneStateFacade around that factory.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.common.plugin.McPanePluginData;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateFactory;
import com.zalralix.client.pane.state.MiPaneStatePluginFactory;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

public final class McPaneStateFactory implements MiPaneStateFactory {
	/**
	 * Eager singleton, created at class load; getInstance returns it.
	 */
	private static McPaneStateFactory instance = new McPaneStateFactory();

	private final MiExtensionPoint<MiPaneStatePluginFactory> extensionPoint;

	private McPaneStateFactory() {
		extensionPoint = McExtensionPointManager.createClassExtensionPoint(//
				MiPaneStatePluginFactory.class, //
				McPanePluginData.paneExtensionPluginId, // 
				"pane", "state");
	}

	public static MiPaneStateFactory getInstance() {
		return instance;
	}

	/**
	 * Nothing is built here: the facade defers the call to the plugin factory until first use. A
	 * plugin id with no registered factory throws an McError that names the id.
	 */
	@Override
	public MiPaneState4Workspace createPaneState(MiKey name, MiWrapFW<MiPaneModel4State, MiPane4Workspace.MiFrameworkData> paneModel4StateWrapped, MiLayoutView layoutView, MiPaneState4Workspace.MiCallBack callBack) {
		final MiPane4Workspace.MiFrameworkData unwrapFW = paneModel4StateWrapped.unwrapFW();
		final MiPluginId pluginId = unwrapFW.getPluginId();
		final MiOpt<MiPaneStatePluginFactory> paneStateFactoryPtr = extensionPoint.getExtension(pluginId);
		if(paneStateFactoryPtr.isDefined()) {
			return new McPaneStateFacade(name, paneStateFactoryPtr.get(), paneModel4StateWrapped.unwrap(), layoutView, callBack);
		} else {
			throw McError.create("No pane state factory found for pane ID '" + pluginId.asString() + "'");
		}
	}

}
