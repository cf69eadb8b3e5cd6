/*
 * Command handler that moves to the previous pane control through the active workspace state and
 * does nothing when no state is active. Enablement comes from
 * McAbstractPaneControlsNavigationHandler, since isEnabled is not overridden here.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McNavigatePaneControlsPreviousHandler extends McAbstractPaneControlsNavigationHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		// Skipping an empty option keeps the command a no-op outside an active workspace.
		if (wsState.isDefined()) {
			wsState.get().navigatePaneControlPrevious();
		}
		return null;
	}
}
