/*
 * Closes every workspace of the active client window. The command is enabled while an active
 * window GUI can be found; without one, execute does nothing.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McCloseAllWorkspacesHandler extends McAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWindowGui4Client> activeWindowGui = getActiveWindowGui();
		if (activeWindowGui.isDefined()) {
			activeWindowGui.get().closeAllWorkspaces();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return getActiveWindowGui().isDefined();
	}
}
