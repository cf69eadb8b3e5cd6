/*
 * Process-wide singleton that routes workspace GUI creation to a plugin-specific factory. On
 * construction it builds one extension point over MiWorkspaceGuiPluginFactory classes under the
 * workspace extension plugin ID. Each create call looks up the extension registered for the given
 * plugin ID and delegates to it, passing the remaining arguments through. If no extension is
 * registered for that plugin ID, either method throws an error that names the ID.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.common.plugin.McWorkspacePluginData;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiPluginFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;

public final class McWorkspaceGuiFactory implements MiWorkspaceGuiFactory {

	/**
	 * Created eagerly when the class is initialized, so the extension point is set up the first
	 * time the class is used.
	 */
	private static final MiWorkspaceGuiFactory instance = new McWorkspaceGuiFactory();

	private final MiExtensionPoint<MiWorkspaceGuiPluginFactory> extensionPoint;

	private McWorkspaceGuiFactory() {
		this.extensionPoint = McExtensionPointManager.createClassExtensionPoint(
				MiWorkspaceGuiPluginFactory.class,
				McWorkspacePluginData.WORKSPACE_EXTENSION_PLUGIN_ID,
				"workspace",
				"gui");
	}

	public static MiWorkspaceGuiFactory getInstance() {
		return instance;
	}

	/**
	 * Returns none when no extension is registered under the plugin ID, which the callers turn
	 * into an error.
	 */
	private MiOpt<MiWorkspaceGuiPluginFactory> getGuiFactory(final MiPluginId pluginId) {
		return this.extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiWorkspaceGui4Window createWorkspaceGui(IEditorInput editorInput, MiPluginId pluginId, MiIdentifier id, IShellProvider shellProvider, MiWrap<MiWorkspaceState4Gui> workspaceModelContainer) {
		final MiOpt<MiWorkspaceGuiPluginFactory> wsGuiFactoryPtr = getGuiFactory(pluginId);
		if (wsGuiFactoryPtr.isDefined()) {
			return wsGuiFactoryPtr.get().createWorkspaceGui(editorInput, id, shellProvider, workspaceModelContainer);
		}
		throw McError.create("No workspace gui factory found for workspace plugin ID '" + pluginId.asString() + "'");
	}

	@Override
	public MiWorkspaceGui4Window createEmptyWorkspaceGui(IEditorInput editorInput, MiPluginId pluginId, MiIdentifier id) {
		final MiOpt<MiWorkspaceGuiPluginFactory> wsGuiFactoryPtr = getGuiFactory(pluginId);
		if (wsGuiFactoryPtr.isDefined()) {
			// The empty variant passes neither a shell provider nor a state container to the
			// plugin factory, only the input and identifier.
			return wsGuiFactoryPtr.get().createEmptyWorkspaceGui(editorInput, id);
		}
		throw McError.create("No workspace gui factory found for workspace plugin ID '" + pluginId.asString() + "'");
	}

}
