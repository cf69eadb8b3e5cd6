/*
 * Post step of a lock request, run on the display thread through syncExec. If the key record is
 * still the same, it marks the workspace dirty, submits the pending undo command and gives focus
 * back to the pane if the pane had it. If the key record has changed, it does nothing.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.ui.PlatformUI;

final class McLockPostRunnable extends McAbstractPostRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;

	McLockPostRunnable(MiList<MiPaneFieldState> fieldList, McPaneStateZalralix paneState)
	{
		super(paneState, fieldList);
		this.paneState = paneState;
	}

	@Override
	public void run()
	{
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run()
			{
				if (isSameKeyRecord()) {
					makeWorkspaceDirty();
					paneState.getUndoManager().submitPendingCommand();
					if (paneState.hasFocus()) {
						paneState.requestFocus();
					}
				}
			}
		});
	}

	private void makeWorkspaceDirty()
	{
		// The workspace is only flagged when this pane is not already the last dirty pane.
		if (!this.paneState.isLastDirtyPane()) {
			this.paneState.setWorkspaceDirty(true);
		}
	}

	@Override
	public String toString()
	{
		return "Post GUI state for the lock request runner";
	}

}
