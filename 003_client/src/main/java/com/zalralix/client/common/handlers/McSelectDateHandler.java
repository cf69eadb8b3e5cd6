/*
 * Acts only while a calendar-grid context is active: it climbs from the focused control to the
 * enclosing McCalendarWidget and selects its focused date. For the workspace calendar context
 * only, it then submits the workspace found by adapting the active editor input. In any other
 * context execution does nothing.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.McCalendarWidget;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

public class McSelectDateHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Collection<String> activeContextIds = HandlerUtil.getActiveContexts(event);
		// The two contexts are checked separately because only the workspace variant also triggers
		// a submit after the date is selected.
		boolean workspaceCalendarContext = activeContextIds.contains("com.zalralix.ui.contexts.InCalendarGrid");
		boolean wizardCalendarContext = activeContextIds.contains("com.zalralix.ui.contexts.InWizardCalendarGrid");
		if(workspaceCalendarContext || wizardCalendarContext) {
			selectDate(event);
			if(workspaceCalendarContext) {				
				submitWorkspace(event);
			}
		}
		return null;
	}

	private void selectDate(final ExecutionEvent event) {
		if(HandlerUtil.getVariable(event, ISources.ACTIVE_FOCUS_CONTROL_NAME) instanceof Control) {
			Control control = (Control) HandlerUtil.getVariable(event, ISources.ACTIVE_FOCUS_CONTROL_NAME);
			// Focus usually sits on a child of the calendar widget, so the parent chain is climbed
			// until a McCalendarWidget or the top of the hierarchy (null) is reached.
			while(control != null && !(control instanceof McCalendarWidget)) {
				control = control.getParent();
			}
			if(control != null) {
				final McCalendarWidget calendarWidget = (McCalendarWidget) control;
				// A closed calendar model leaves the selection unchanged.
				if(!calendarWidget.getModel().isClosed()) {
					calendarWidget.setSelectionOnFocusedDate();
				}
			}
		}
	}

	private void submitWorkspace(final ExecutionEvent event) {
		final MiOpt<MiWorkspaceGui> workspaceGuiAdapter = McTypeSafeAdapter.getAdapter(MiWorkspaceGui.class, HandlerUtil.getVariable(event, ISources.ACTIVE_EDITOR_INPUT_NAME));
		if(workspaceGuiAdapter.isDefined()) {
			workspaceGuiAdapter.get().submitWorkspace();
		}
	}
}
