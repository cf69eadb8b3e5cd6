/*
 * Editor-hosted placeholder GUI. It gives the empty base class a new McWorkspaceEditorPart, and it
 * delegates initialization, handover and workbench-part lookup to that part. It reports itself as
 * empty and as an editor, never reports a request in progress, and ignores focus requests.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class McEmptyEditorBasedWorkspaceGui extends McEmptyWorkspaceGui {

	// Constructors

	McEmptyEditorBasedWorkspaceGui(IEditorInput editorInput, MiIdentifier id) {
		super(new McWorkspaceEditorPart(), editorInput, id);
	}

	// Interface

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
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isEditor() {
		return true;
	}

	@Override
	public boolean isRequestInProgress() {
		// Always false, because the base class's blockRequest and releaseRequest throw
		// not-supported.
		return false;
	}

	/**
	 * Focus requests are always ignored on an empty workspace
	 */
	@Override
	public void requestFocus() {}
}
