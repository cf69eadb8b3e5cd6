/*
 * Finds a plugin-provided MiWorkspaceStatePluginFactory by plugin ID through a class extension
 * point and hands state creation to it. A single instance is created eagerly and shared through
 * getInstance, and the private constructor builds the extension point once.
 */
package com.zalralix.client.workspace.state.local;

import com.zalralix.client.workspace.common.plugin.McWorkspacePluginData;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.client.workspace.state.MiWorkspaceStateFactory;
import com.zalralix.client.workspace.state.MiWorkspaceStatePluginFactory;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

public final class McWorkspaceStateFactory implements MiWorkspaceStateFactory {

	private static final MiWorkspaceStateFactory instance = new McWorkspaceStateFactory();
	private final MiExtensionPoint<MiWorkspaceStatePluginFactory> extensionPoint;

	private McWorkspaceStateFactory() {
		// The extension point is keyed by the workspace extension plugin ID and the strings
		// "workspace" and "state".
		extensionPoint = McExtensionPointManager.createClassExtensionPoint(MiWorkspaceStatePluginFactory.class,
			McWorkspacePluginData.WORKSPACE_EXTENSION_PLUGIN_ID,
			"workspace",
			"state");
	}

	public static MiWorkspaceStateFactory getInstance() {
		return instance;
	}

	private MiOpt<MiWorkspaceStatePluginFactory> getStateFactory(MiPluginId pluginId) {
		return extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiWorkspaceState4Window createWorkspaceState(MiWorkspaceState4Window.MiCallBack callback, MiWrap<MiWorkspaceModel4State> workspaceModel4State,
		MiPluginId pluginId) {
		MiOpt<MiWorkspaceStatePluginFactory> wsStateFactoryPtr = getStateFactory(pluginId);
		if (wsStateFactoryPtr.isDefined()) {
			// The arguments are reordered here, because the plugin factory takes the model first
			// and the callback second.
			return wsStateFactoryPtr.get().createWorkspaceState(workspaceModel4State, callback);
		} else {
			// An unknown plugin ID throws McError instead of returning null, and the message
			// includes the ID text.
			throw McError.create("No workspace state factory found for workspace plugin ID '" + pluginId.asString() + "'");
		}
	}

}
