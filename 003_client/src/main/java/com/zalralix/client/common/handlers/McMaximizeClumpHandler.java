/*
 * Maximizes the parent clump of the focused pane in the active workspace state. The command is
 * always enabled; without an active workspace state, execute does nothing and returns null.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McMaximizeClumpHandler extends McAbstractHandler {
	public McMaximizeClumpHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			activeWorkspaceState.get().maximizeParentClumpOfFocusedPane();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
