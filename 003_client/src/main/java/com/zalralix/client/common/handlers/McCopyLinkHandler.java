/*
 * Copies a link for the focused pane of the active workspace through copyZalralixLink. The command
 * is enabled only while such a pane exists, and it does nothing if the pane is gone by the time it
 * runs.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McCopyLinkHandler extends McAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<? extends MiWorkspaceState4Gui.MiWorkspacePane> activePaneState = getActivePaneState();
		if (activePaneState.isDefined()) {
			activePaneState.get().copyZalralixLink();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return getActivePaneState().isDefined();
	}
}
