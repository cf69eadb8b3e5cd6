/*
 * Command handler that asks the active workspace state to navigate down. It does nothing when no
 * state is active, and it stays enabled because isEnabled returns true.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McNavigateDownHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		// An empty option means no workspace is active, so the command ends without acting.
		if (wsState.isDefined()) {
			wsState.get().navigateDown();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
