/*
 * An Eclipse command handler that acts only inside the filter context. When filter search is also
 * active, it hands the event to a newly created search-filter handler. Otherwise it asks the
 * active workspace state to select the record and compact the filter. Enablement comes from the
 * workbench's active contexts and is false while the message dialog context is active.
 */
package com.zalralix.client.common.commands;

import com.zalralix.client.common.handlers.McAbstractHandler;
import com.zalralix.client.common.handlers.McSearchFilterHandler;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiOpt;

import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A filter specific Handler: runs the filter search when in the filter search context,
 * otherwise selects the record and compacts the filter.
 */
public class McSelectRecordHandler extends McAbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// getActiveContextsChecked throws ExecutionException when the event carries no active
		// contexts, so the handler fails rather than doing nothing. Outside the filter context the
		// command does nothing and returns null.
		if(HandlerUtil.getActiveContextsChecked(event).contains("com.zalralix.ui.contexts.InFilter")) {
			if (HandlerUtil.getActiveContextsChecked(event).contains("com.zalralix.ui.contexts.InFilterSearch"))
			{
				// A new handler is created on each call, and its own enablement is checked first,
				// so the search runs only when that handler allows it.
				McSearchFilterHandler searchHandler = new McSearchFilterHandler();
				if (searchHandler.isEnabled())
				{
					searchHandler.execute(event);
				}
			}
			else
			{
				// When no workspace state is active, nothing is selected.
				MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
				if(activeWorkspaceState.isDefined()) {
					activeWorkspaceState.get().selectRecordAndCompactFilter();
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Reads contexts from the workbench service rather than from the event. A missing service
		// or a null context set leaves the handler disabled.
		boolean enabled = false;
		final IContextService ctxService = PlatformUI.getWorkbench().getService(IContextService.class);
		if(ctxService != null) {
			Collection<String> activeContextIds = ctxService.getActiveContextIds();
			enabled = activeContextIds != null
					&& activeContextIds.contains("com.zalralix.ui.contexts.InFilter")
					&& ! activeContextIds.contains("com.zalralix.ui.contexts.InMsgDialog");
		}
		return enabled;
	}
}
