/*
 * Ends navigation mode in the active workspace state. The command is always enabled, so it can run
 * with no active workspace, and then execute does nothing.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McEndNavigationModeHandler extends McAbstractHandler {
	public McEndNavigationModeHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			activeWorkspaceState.get().endNavigationMode();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
