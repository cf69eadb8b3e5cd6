/*
 * Builds window GUIs for a workspace from a plugin id and an editor input. One method makes a full
 * GUI from a wrapped workspace state and a shell provider; the other makes an empty placeholder
 * that needs only the input and an id.
 */
package com.zalralix.client.workspace.gui;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;

public interface MiWorkspaceGuiFactory {

	// Interface

	MiWorkspaceGui4Window createWorkspaceGui(IEditorInput editorInput, MiPluginId pluginId, MiIdentifier id, IShellProvider shellProvider, MiWrap<MiWorkspaceState4Gui> workspaceModelContainer);

	MiWorkspaceGui4Window createEmptyWorkspaceGui(IEditorInput editorInput, MiPluginId pluginId, MiIdentifier id);
}
