/*
 * Request-runner job for a cancelled sheaf appearance change: on the display thread it gives focus
 * back to the branch that was selected before, if there was one.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.PlatformUI;

final class McChangeSheafAppearancePostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final MiOpt<MiWorkspaceState.MiBranch> previousSelectedBranch;

	McChangeSheafAppearancePostCancelRunnable(MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		previousSelectedBranch = optSelectedBranch;
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// When no branch was selected the option is empty and nothing happens; focus is
				// left as it is.
				if (previousSelectedBranch.isDefined()) {
					previousSelectedBranch.get().requestFocus();
				}
			}
		});
	}

	@Override
	public String toString() {
		return "Post cancel Gui - change sheaf appearance";
	}
}
