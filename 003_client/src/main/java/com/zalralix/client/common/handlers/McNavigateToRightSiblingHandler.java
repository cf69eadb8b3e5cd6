/*
 * Command handler that asks the active workspace state to navigate to the right sibling. It does
 * nothing when no state is active, and it stays enabled because isEnabled returns true.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McNavigateToRightSiblingHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		// Only a defined workspace state is asked to navigate; execute returns null in every case.
		if (wsState.isDefined()) {
			wsState.get().navigateToRightSibling();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
