/*
 * Submits the current dirty pane of the active workspace state and does nothing when no workspace
 * is active.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McWorkspaceSubmitHandler extends McAbstractHandler {
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> workspace = getActiveWorkspaceState();
		if(workspace.isDefined()) {
			workspace.get().submitCurrentDirtyPane();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<MiWorkspaceState4Gui> workspace = getActiveWorkspaceState();
		// Enabled only when a workspace is active, reports itself dirty, and focus is in a
		// non-modal dialog as judged by the inherited isFocusInNonModalDialog.
		return workspace.isDefined() ? workspace.get().isDirty() && isFocusInNonModalDialog() : false;
	}	
}
