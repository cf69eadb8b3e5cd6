/*
 * Acts as the pane of the workspace root, a placeholder that reports itself as initialized, empty,
 * not dirty, not submittable and root. Asking it for layout actions or pane GUI state throws a
 * not-supported error, so callers must check isRoot before asking. initialize and unedit do
 * nothing.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.errorhandling.McError;

public class McWorkspacePaneRootState extends McWorkspacePaneState implements MiWorkspaceState.MiWorkspacePane, MiWorkspaceModel4State.MiWorkspacePane.MiCallback {

	public McWorkspacePaneRootState(MiWorkspaceModel4State.MiWorkspacePane workspacePaneModel, MiWorkspaceState workspaceState) {
		super(workspacePaneModel, workspaceState);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McWorkspacePaneRootState");
		return sb.toString();
	}

	@Override
	public void initialize() {
		// the root pane counts as initialized from the start
	}

	@Override
	public boolean isInitialized() {
		// Always true, which matches the empty initialize above.
		return true;
	}

	@Override
	public MiLayoutActions getLayoutActions() {
		// Throws a not-supported error because the root pane has no layout actions.
		throw McError.createNotSupported();
	}

	@Override
	public MiWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData> getPaneState4Gui() {
		// Throws as well, because the root pane has no GUI pane state to wrap.
		throw McError.createNotSupported();
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void unedit() {}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSubmittable() {
		return false;
	}

	@Override
	public boolean isRoot() {
		return true;
	}

}
