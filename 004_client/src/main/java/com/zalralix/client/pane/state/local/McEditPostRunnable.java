/*
 * After an edit request, runs on the UI thread through syncExec, and only when the record key is
 * unchanged does it act. It marks the workspace dirty unless this pane is already the last dirty
 * pane, then submits the pending undo command. If the same record is still visible and the pane
 * has focus, it requests focus again.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.ui.PlatformUI;

final class McEditPostRunnable extends McAbstractPostRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McEditPostRunnable(final MiList<MiPaneFieldState> fieldList, final McPaneStateZalralix paneState) {
		super(paneState, fieldList);
		this.paneState = paneState;

	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new java.lang.Runnable() {
			@Override
			public void run() {
				if (isSameKeyRecord()) {
					makeWorkspaceDirty();
					paneState.getUndoManager().submitPendingCommand();
					if (isSameVisibleRecord()) {
						if (paneState.hasFocus()) {
							paneState.requestFocus();
						}
					}
				}
			}
		});
	}

	private void makeWorkspaceDirty() {
		if (!paneState.isLastDirtyPane()) {
			paneState.setWorkspaceDirty(true);
		}
	}

	@Override
	public String toString() {
		return "Post GUI state for the edit request runner";
	}

}
