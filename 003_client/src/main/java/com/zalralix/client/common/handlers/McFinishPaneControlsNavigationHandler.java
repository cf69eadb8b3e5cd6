/*
 * Finishes pane-control navigation in the active workspace and skips it while the workspace state
 * reports that it is waiting. The command is always enabled; with no workspace, or while waiting,
 * execute changes nothing.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McFinishPaneControlsNavigationHandler extends McAbstractHandler {

	public McFinishPaneControlsNavigationHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined() && !activeWorkspaceState.get().isWaiting()) {
			activeWorkspaceState.get().finishPaneControlNavigation();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
