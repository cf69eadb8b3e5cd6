/*
 * Abstracts the workbench part that hosts a workspace GUI: the part is set up by initialize or by
 * taking over an old GUI's part, is exposed as an optional, and is used to close the GUI and to
 * show dirty and busy state.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public interface MiWorkspaceGuiPart {
	boolean initialize(IWorkbenchPage workbenchPage);

	void replacesWorkspaceGui(MiWorkspaceGui4Window oldWorkspaceGui);

	void setWorkspaceEditorInput(McWorkspaceEditorInput workspaceEditorInput);

	McWorkspaceEditorInput getWorkspaceEditorInput();

	MiOpt<? extends IWorkbenchPart> getWorkbenchPart();

	void closeWorkspacePart();

	void updateDirtyState();

	void updateWaitingState();

	void showProgress(MiOpt<Control> excludedControl);

	void removeProgress();
}
