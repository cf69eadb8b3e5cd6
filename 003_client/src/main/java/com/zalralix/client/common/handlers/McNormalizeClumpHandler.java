/*
 * Command handler that normalizes the parent clump of the focused pane through the active
 * workspace state. The call is skipped when no state is active, and isEnabled returns true.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McNormalizeClumpHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		// The state itself finds the focused pane's parent clump; nothing here checks that a pane
		// has focus.
		if (wsState.isDefined()) {
			wsState.get().normalizeParentClumpOfFocusedPane();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
