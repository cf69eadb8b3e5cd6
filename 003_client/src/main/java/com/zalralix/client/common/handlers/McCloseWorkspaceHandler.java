/*
 * Closes the workspace part of the active workspace and asks the user for confirmation first if a
 * request is still in progress. The command is enabled only when the active workspace is an
 * editor.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McCloseWorkspaceHandler extends McAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<MiWorkspaceGui4Window> workspace = getActiveWorkspaceGui();
		if (workspace.isDefined() && isClosingAllowed(workspace.get())) {
			workspace.get().closeWorkspacePart();
		}
		return null;
	}

	/**
	 * With no request running, closing is allowed at once; otherwise the two-button dialog's
	 * answer decides.
	 */
	private boolean isClosingAllowed(MiWorkspaceGui4Window workspace) {
		return workspace.isRequestInProgress() ? showCloseWorkspaceDialog() : true;
	}

	/**
	 * Offers close and cancel buttons; the dialog's boolean result becomes the answer of
	 * isClosingAllowed.
	 */
	private boolean showCloseWorkspaceDialog() {
		return McMessageDialog.showTwoButtonDialog(
			McOpt.none(),
			McClientText.closeWorkspaceWithRequestInProgressMessage(),
			McClientText.closeWaitingClientTitle(),
			McClientText.closeButtonText(),
			McClientText.cancelButtonText(),
			3);
	}

	@Override
	public boolean isEnabled() {
		if (getActiveWorkspaceGui().isDefined()) {
			// getActiveWorkspaceGui is called a second time here, so the active part is looked up
			// again for the editor check.
			if (getActiveWorkspaceGui().get().isEditor()) {
				return true;
			}
		}
		return false;
	}

}
