/*
 * Full workspace GUI hosted in an editor part. It passes a new McWorkspaceEditorPart to the
 * general base class, and it delegates initialization, handover from an older GUI and
 * workbench-part lookup to that part. Closing runs in a fixed order: dispose the menu, let the
 * workspace state clean up, notify the window callback, then dispose the base contents. Equality
 * extends the base equality with the workspace name.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class McEditorBasedWorkspaceGui extends McGeneralWorkspaceGui {

	// Fields

	private final MiKey workspaceName;

	// Constructors

	McEditorBasedWorkspaceGui(IEditorInput editorInput, MiWorkspaceState4Gui workspaceState, IShellProvider shellProvider, MiIdentifier id) {
		super(new McWorkspaceEditorPart(), editorInput, workspaceState, shellProvider, id);
		// Read once at construction, so equals and hashCode never go back to the state.
		this.workspaceName = workspaceState.getName();
	}

	// Interface

	@Override
	public void replacesWorkspaceGui(MiWorkspaceGui4Window old) {
		getWorkspaceGuiPart().replacesWorkspaceGui(old);
	}

	@Override
	public boolean initialize(IWorkbenchPage workbenchPage) {
		return getWorkspaceGuiPart().initialize(workbenchPage);
	}

	@Override
	public MiOpt<? extends IWorkbenchPart> getWorkbenchPart() {
		return getWorkspaceGuiPart().getWorkbenchPart();
	}

	@Override
	public void closeWorkspace() {
		// The menu is disposed before its manager, and only when it exists and is not already
		// disposed.
		if(menuManager.isDefined()) {
			if(menuManager.get().getMenu()!=null && !menuManager.get().getMenu().isDisposed())
				menuManager.get().getMenu().dispose();
			menuManager.get().dispose();
		}

		// Clear references to the workspace state
		if(workspaceState != null) {
			workspaceState.cleanupWhenWorkspaceIsClosed();
		}

		MiOpt<com.zalralix.client.workspace.gui.MiWorkspaceGui4Window.MiCallback> windowCallbackPtr = getWindowCallback();
		if(windowCallbackPtr.isDefined()) {
			// The callback runs before disposeContents, so this method has not yet disposed the
			// widgets when the callback fires.
			windowCallbackPtr.get().workspaceClosed();
		}
		super.disposeContents();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null name hashes as 0, which matches the null branch in equals.
		result = prime * result + ((workspaceName == null) ? 0 : workspaceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(!super.equals(obj)) return false;
		// Because getClass is compared, instances of different subclasses are never equal.
		if(getClass() != obj.getClass()) return false;
		McEditorBasedWorkspaceGui other = (McEditorBasedWorkspaceGui)obj;
		// Names compare with equalsTS; a null name equals only another null name.
		if(workspaceName == null) {
			if(other.workspaceName != null) return false;
		} else if(!workspaceName.equalsTS(other.workspaceName)) return false;
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	boolean isRequestFocusAfterBuiltNeeded() {
		return true;
	}

	@Override
	public boolean isEditor() {
		return true;
	}
}
