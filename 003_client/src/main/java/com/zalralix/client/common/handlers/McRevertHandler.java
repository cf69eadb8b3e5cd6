/*
 * Command handler that reverts the dirty pane of the active workspace state. It is enabled only
 * when a workspace state is active, that state reports itself dirty, and the inherited
 * isFocusInNonModalDialog check holds. The static isInAllowedRevertContext check reports false
 * while a wizard or advanced search dialog context is active.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class McRevertHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		if (wsState.isDefined()) {
			wsState.get().revertDirtyPane();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		// An absent workspace state yields false without calling isFocusInNonModalDialog;
		// otherwise both the dirty flag and the focus check must be true.
		return wsState.isDefined() ? wsState.get().isDirty() && isFocusInNonModalDialog() : false;
	}

	// *****************************************************************************************************************
	// ** Public Methods
	// *****************************************************************************************************************

	public static boolean isInAllowedRevertContext() {
		// The result is true outside a running workbench, and also when the active context id
		// collection is null. A missing context service throws McError instead of answering.
		if (PlatformUI.isWorkbenchRunning()) {
			final IContextService ctxService = PlatformUI.getWorkbench().getService(IContextService.class);
			if (ctxService != null) {
				final Collection activeContextIds = ctxService.getActiveContextIds();
				if (activeContextIds != null) {
					if (activeContextIds.contains("com.zalralix.ui.contexts.InWizard") || activeContextIds.contains("com.zalralix.ui.contexts.InAdvSearchDialog")) {
						return false;
					} else {
						return true;
					}
				}
			} else {
				throw McError.create("We should be in a context.");
			}
		}
		return true;
	}
}
