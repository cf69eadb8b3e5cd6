/*
 * Base handler that runs a named pane action on the focused pane of the active workspace. The name
 * comes from the MeStandardPaneAction given to the constructor. It is looked up first among the
 * pane's runtime actions and then among its layout actions by spec name. Both execute and
 * isEnabled repeat this lookup, so the result follows whichever pane has focus at call time.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutAction;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiWorkspacePane;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public abstract class McStandardPaneActionHandler extends McAbstractHandler {

	private final MiKey actionName;

	public McStandardPaneActionHandler(final MeStandardPaneAction action) {
		this.actionName = action.getModelName();
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<MiPresentableAction> action = getAction();
		if(action.isDefined()) {
			action.get().execute();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final IContextService ctxService = PlatformUI.getWorkbench().getService(IContextService.class);
		// While a dialog context is active the command is disabled, so a workspace pane action
		// cannot fire from inside a dialog.
		if(ctxService != null && ctxService.getActiveContextIds().contains("org.eclipse.ui.contexts.dialog")) {
			return false;
		}
		final MiOpt<MiPresentableAction> action = getAction();
		if(action.isDefined() && action.get().isEnabled()) {
			return true;
		}
		return false;
	}

	private MiOpt<MiPresentableAction> getAction() {
		final MiOpt<? extends MiWorkspacePane> focusedPane = getFocusedPane();
		if(focusedPane.isDefined()) {
			final MiWorkspacePane workspacePane = focusedPane.get();
			final MiPaneState4Gui unwrappedPaneState = workspacePane.getPaneState4Gui().unwrap();
			final MiPaneState4Workspace adapter = (MiPaneState4Workspace) unwrappedPaneState.getAdapter(MiPaneState4Workspace.class);

			// Runtime actions take precedence, and the layout actions are consulted only when no
			// runtime action matches the name.
			final MiOpt<MiPresentableAction> action = adapter.getRuntimeAction(actionName);
			if(action.isDefined()) {
				return action;
			}

			final MiOpt<MiLayoutAction> referencedAction = adapter.getLayoutActions().getActionBySpecName(actionName);
			if(referencedAction.isDefined()) {
				return McOpt.opt(referencedAction.get().getRuntimeAction());
			}
		}
		return McOpt.none();
	}

	private MiOpt<? extends MiWorkspacePane> getFocusedPane() {
		// Stays empty when no workspace is active, which makes getAction empty and so disables the
		// handler.
		MiOpt<? extends MiWorkspacePane> focusedPane = McOpt.none();
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if(activeWorkspaceState.isDefined()) {
			focusedPane = activeWorkspaceState.get().getFocusedPane();
		}
		return focusedPane;
	}
}
