/*
 * Calls focusFilter on the active workspace state. The command is always enabled; without an
 * active workspace state it runs but changes nothing.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McFocusFilterHandler extends McAbstractHandler {
	public McFocusFilterHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			activeWorkspaceState.get().focusFilter();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
