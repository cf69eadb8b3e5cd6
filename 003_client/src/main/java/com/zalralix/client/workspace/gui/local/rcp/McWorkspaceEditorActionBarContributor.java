/*
 * Points the workbench's global Undo and Redo actions at the handlers of whichever workspace
 * editor becomes active.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

public class McWorkspaceEditorActionBarContributor extends EditorActionBarContributor implements IEditorActionBarContributor {

	@Override
	public void setActiveEditor(final IEditorPart part) {
		// Other editor types, or a missing set of action bars, leave the current handlers
		// untouched. The handlers are created in McWorkspaceEditor.init.
		if (part instanceof McWorkspaceEditor) {
			final McWorkspaceEditor workspaceEditor = (McWorkspaceEditor) part;
			final IActionBars actionBars = getActionBars();
			if (actionBars != null) {
				actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), workspaceEditor.getUndoActionHandler());
				actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), workspaceEditor.getRedoActionHandler());
			}
		}
	}

}
