/*
 * Base for paging commands: a handler counts as handled only when the active workspace has a
 * focused pane and that pane reports isFilter.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

abstract class McAbstractPagingHandler extends McAbstractHandler {
	@Override
	public boolean isHandled() {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			MiOpt<? extends MiWorkspaceState4Gui.MiWorkspacePane> focusedPane = activeWorkspaceState.get().getFocusedPane();
			if (focusedPane.isDefined()) {
				return focusedPane.get().isFilter();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
