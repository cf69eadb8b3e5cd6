/*
 * Toggles expansion in the active workspace state and does nothing when no workspace is active.
 * The handler always reports itself enabled, so availability does not depend on a workspace.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class McToggleExpansionHandler extends McAbstractHandler {
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> workspace = getActiveWorkspaceState();
		if(workspace.isDefined()) {
			workspace.get().toggleExpansion();
		}
		return null;
	}
	
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	
}
