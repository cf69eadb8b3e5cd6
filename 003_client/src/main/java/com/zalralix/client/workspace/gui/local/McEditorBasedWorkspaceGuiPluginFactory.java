/*
 * Plugin factory for editor-hosted GUIs. It builds either a full McEditorBasedWorkspaceGui from
 * the unwrapped workspace state or an McEmptyEditorBasedWorkspaceGui placeholder from the input
 * and id alone.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiPluginFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;

public class McEditorBasedWorkspaceGuiPluginFactory implements MiWorkspaceGuiPluginFactory {

	// Interface

	@Override
	public MiWorkspaceGui4Window createWorkspaceGui(IEditorInput editorInput, MiIdentifier id, IShellProvider shellProvider, MiWrap<MiWorkspaceState4Gui> workspaceModelContainer) {
		// The state is unwrapped now, and the constructor reads its name at once, so the wrapper
		// must already hold a state.
		return new McEditorBasedWorkspaceGui(editorInput, workspaceModelContainer.unwrap(), shellProvider, id);
	}

	@Override
	public MiWorkspaceGui4Window createEmptyWorkspaceGui(IEditorInput editorInput, MiIdentifier id) {
		return new McEmptyEditorBasedWorkspaceGui(editorInput, id);
	}
}
