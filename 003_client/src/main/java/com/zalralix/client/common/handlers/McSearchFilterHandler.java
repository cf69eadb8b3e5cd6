/*
 * Command handler for Enter in the filter search. It first lets an open drop-down consume the key,
 * and otherwise either applies the user's edited restriction or selects a record and compacts the
 * filter. It is enabled only while the InFilterSearch context is active.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.MiOpt;

import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class McSearchFilterHandler extends McAbstractHandler {

	/**
	 * Context id that marks an open drop-down; it is checked both before and after the simulated
	 * Enter.
	 */
	private static final String POPUP_CONTEXT = "com.zalralix.ui.contexts.InPopup";

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Enter in an open drop-down selects its proposal (its binding loses to this one); the search
		// runs when the drop-down took none
		if (McContextService.getInstance().isActive(POPUP_CONTEXT)) {
			new McPopupSelectHandler().execute(event);
			// If the simulated Enter closed the drop-down, the key was used there, so the search
			// step is skipped.
			if (!McContextService.getInstance().isActive(POPUP_CONTEXT)) {
				return null;
			}
		}
		final MiOpt<MiWorkspaceState4Gui> wsState = getActiveWorkspaceState();
		if (wsState.isDefined()) {
			// An edited restriction takes priority; only an unchanged one leads to record
			// selection and filter compaction.
			if (wsState.get().isRestrictionUpdated()) {
				wsState.get().applyUserDefinedRestriction();
			} else {
				wsState.get().selectRecordAndCompactFilter();
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Stays false when the context service or its active id collection is missing.
		boolean enabled = false;
		final IContextService ctxService = PlatformUI.getWorkbench().getService(IContextService.class);
		if (ctxService != null) {
			final Collection activeContextIds = ctxService.getActiveContextIds();
			enabled = activeContextIds != null && activeContextIds.contains("com.zalralix.ui.contexts.InFilterSearch");
		}
		return enabled;
	}
}
