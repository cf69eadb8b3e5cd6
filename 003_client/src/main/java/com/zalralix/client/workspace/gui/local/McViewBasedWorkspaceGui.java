/*
 * Provides a workspace GUI backed by a view part instead of an editor. It passes a fresh
 * McWorkspaceViewPart to the general base class and delegates the window-facing operations to that
 * part. It reports itself as non-empty, not an editor, and not needing a focus request after being
 * built. Closing disposes the context menu and notifies the window callback.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class McViewBasedWorkspaceGui extends McGeneralWorkspaceGui {

	McViewBasedWorkspaceGui(IEditorInput editorInput, MiWorkspaceState4Gui model, IShellProvider shellProvider, MiIdentifier id) {
		super(new McWorkspaceViewPart(), editorInput, model, shellProvider, id);
		setShowSingleTab(false);
	}

	//** MiWorkspaceGui4Window implementation

	@Override
	public boolean initialize(IWorkbenchPage workbenchPage) {
		return getWorkspaceGuiPart().initialize(workbenchPage);
	}

	@Override
	public void replacesWorkspaceGui(MiWorkspaceGui4Window oldWorkspaceGui) {
		getWorkspaceGuiPart().replacesWorkspaceGui(oldWorkspaceGui);
	}

	@Override
	public MiOpt<? extends IWorkbenchPart> getWorkbenchPart() {
		return getWorkspaceGuiPart().getWorkbenchPart();
	}

	@Override
	public void closeWorkspace() {
		if (menuManager.isDefined()) {
			// The menu widget is disposed only if it was created and is not already disposed, and
			// always before its manager.
			if (menuManager.get().getMenu() != null && !menuManager.get().getMenu().isDisposed()) menuManager.get().getMenu().dispose();
			menuManager.get().dispose();
		}
		final MiOpt<MiWorkspaceGui4Window.MiCallback> windowCallbackPtr = getWindowCallback();
		// Windows that never registered a callback are simply not notified.
		if (windowCallbackPtr.isDefined()) windowCallbackPtr.get().workspaceClosed();
	}

	//** General workspace implementation

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	boolean isRequestFocusAfterBuiltNeeded() {
		return false;
	}

	@Override
	public boolean isEditor() {
		return false;
	}
}
