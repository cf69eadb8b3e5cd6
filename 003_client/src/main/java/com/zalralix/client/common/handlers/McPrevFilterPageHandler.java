/*
 * Command handler that moves the active workspace state to the previous filter page, doing nothing
 * when no state is active.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McPrevFilterPageHandler extends McAbstractPagingHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		if (wsState.isDefined()) {
			wsState.get().previousFilterPage();
		}
		return null;
	}

	/**
	 * This overrides the paging base class's enablement with a constant true, so the command stays
	 * enabled even when no workspace state is active.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
}
