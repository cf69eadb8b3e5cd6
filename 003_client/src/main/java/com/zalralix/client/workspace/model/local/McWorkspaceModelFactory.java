/*
 * Builds workspace models by passing each request to a factory contributed by a workspace plugin.
 * One shared instance holds an extension point that collects MiWorkspaceModelPluginFactory
 * contributions under the workspace extension plugin id with the "workspace" and "model" keys. For
 * each request, the plugin id comes from the link if one is given, and otherwise from the
 * editor-based default. The factory found for that id builds the model. If no factory is
 * registered for the id, an error is thrown.
 */
package com.zalralix.client.workspace.model.local;

import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.workspace.common.plugin.McWorkspacePluginData;
import com.zalralix.client.workspace.model.MiWorkspaceModel4Window;
import com.zalralix.client.workspace.model.MiWorkspaceModelFactory;
import com.zalralix.client.workspace.model.MiWorkspaceModelPluginFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

public final class McWorkspaceModelFactory implements MiWorkspaceModelFactory {

	/**
	 * Eager singleton; the private constructor keeps it the only instance, so the extension point
	 * below is created once.
	 */
	private static final MiWorkspaceModelFactory instance = new McWorkspaceModelFactory();
	private final MiExtensionPoint<MiWorkspaceModelPluginFactory> extensionPoint = McExtensionPointManager.createClassExtensionPoint(MiWorkspaceModelPluginFactory.class, McWorkspacePluginData.WORKSPACE_EXTENSION_PLUGIN_ID, "workspace", "model");

	private McWorkspaceModelFactory() {}

	public static MiWorkspaceModelFactory getInstance() {
		return instance;
	}

	/**
	 * Lookup result is empty when no plugin contributes a factory for the id.
	 */
	private MiOpt<MiWorkspaceModelPluginFactory> getModelFactory(MiPluginId pluginId) {
		return extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiWorkspaceModel4Window createWorkspaceModel(MiWorkspaceModel4Window.MiCallback callback, MiWrap<MiWorkspaceProxy4Model> wsProxyWrap, MiOpt<MiWorkspaceLink> workspaceLink) {
		MiPluginId pluginId;
		MiOpt<MiWorkspaceModelPluginFactory> wsModelFactoryPtr;
		// A supplied link decides which plugin builds the model.
		if (workspaceLink.isDefined()) {
			pluginId = workspaceLink.get().getWorkspacePluginId();
			wsModelFactoryPtr = getModelFactory(pluginId);
		} else {
			// Without a link, the editor-based plugin id is the fallback.
			pluginId = McWorkspaceLink.getEditorBasedPluginId();
			wsModelFactoryPtr = getModelFactory(pluginId);
		}
		if (wsModelFactoryPtr.isDefined()) {
			return wsModelFactoryPtr.get().createWorkspaceModel(callback, wsProxyWrap);
		}
		// Reached only when the chosen plugin contributes no factory; the message names the id
		// that was tried.
		throw McError.create("No workspace model factory found for workspace plugin ID '" + pluginId + "'");
	}

}
