/*
 * Copies a tab link for a branch of the active workspace and takes the branch identifier from the
 * command's evaluation context.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;

public class McCopyTabLinkHandler extends McAbstractHandler {

	public McCopyTabLinkHandler() {}

	/**
	 * Context variable that holds the branch's MiIdentifier and is read from the execution event's
	 * application context.
	 */
	private static final String CONTEXT_VARIABLE_BRANCH_ID = "com.zalralix.client.branchid";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The cast requires an EvaluationContext; a missing variable gives a null branchId, which
		// is passed on unchanged.
		EvaluationContext context = (EvaluationContext)event.getApplicationContext();
		MiIdentifier branchId = (MiIdentifier)context.getVariable(CONTEXT_VARIABLE_BRANCH_ID);

		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			activeWorkspaceState.get().copyZalralixTabLink(branchId);
		}
		return null;
	}

	/**
	 * Enablement requires a focused pane, which is stricter than execute, since execute needs only
	 * a workspace state.
	 */
	@Override
	public boolean isEnabled() {
		return getActivePaneState().isDefined();
	}
}
