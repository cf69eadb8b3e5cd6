/*
 * Per-plugin version of the workspace GUI factory, without the plugin id. One method builds a full
 * GUI from a wrapped workspace state; the other builds an empty placeholder from the input and id
 * alone.
 */
package com.zalralix.client.workspace.gui;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;

public interface MiWorkspaceGuiPluginFactory {

	// Interface

	MiWorkspaceGui4Window createWorkspaceGui(IEditorInput editorInput, MiIdentifier id, IShellProvider shellProvider, MiWrap<MiWorkspaceState4Gui> workspaceModelContainer);

	MiWorkspaceGui4Window createEmptyWorkspaceGui(IEditorInput editorInput, MiIdentifier id);

}
