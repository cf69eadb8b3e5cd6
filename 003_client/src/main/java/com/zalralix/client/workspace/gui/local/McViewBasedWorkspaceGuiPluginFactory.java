/*
 * Creates the view-based workspace GUIs for a window. The full variant unwraps the workspace model
 * from its container, while the empty variant needs only the editor input and id.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiPluginFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;

public class McViewBasedWorkspaceGuiPluginFactory implements MiWorkspaceGuiPluginFactory {

	@Override
	public MiWorkspaceGui4Window createWorkspaceGui(IEditorInput editorInput, MiIdentifier id, IShellProvider shellProvider,
			MiWrap<MiWorkspaceState4Gui> workspaceModelContainer) {
		// The model is unwrapped here, so the GUI receives the workspace state itself and not its
		// container.
		return new McViewBasedWorkspaceGui(editorInput, workspaceModelContainer.unwrap(), shellProvider, id);
	}

	@Override
	public MiWorkspaceGui4Window createEmptyWorkspaceGui(
			IEditorInput editorInput,
			MiIdentifier id) {
		return new McEmptyViewBasedWorkspaceGui(editorInput, id);
	}

}
