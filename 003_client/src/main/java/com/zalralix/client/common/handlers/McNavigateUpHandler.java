/*
 * Command handler that asks the active workspace state to navigate up, doing nothing when no state
 * is active.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McNavigateUpHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		if (wsState.isDefined()) {
			wsState.get().navigateUp();
		}
		return null;
	}

	/**
	 * Unlike the down handler's constant true, enablement here follows the inherited
	 * isFocusInNonModalDialog check, so the command is off whenever that check fails.
	 */
	@Override
	public boolean isEnabled() {
		return isFocusInNonModalDialog();
	}
}
