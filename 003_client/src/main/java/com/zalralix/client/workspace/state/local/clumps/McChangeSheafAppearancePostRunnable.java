/*
 * Request-runner job that carries the arguments of a sheaf appearance change and hands them to
 * performAppearanceChange on the workbench display thread.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.PlatformUI;

final class McChangeSheafAppearancePostRunnable implements MiRequestRunner.MiRunnable {

	private final MiWorkspace.MiSheaf.MiAppearance newAppearance;
	/**
	 * Passed through unchanged to performAppearanceChange along with the selected branch.
	 */
	private final boolean fetchData;
	private final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch;
	private final McWorkspaceSheafState sheaf;

	McChangeSheafAppearancePostRunnable(McWorkspaceSheafState sheaf, MiWorkspace.MiSheaf.MiAppearance newAppearance, boolean fetchData, MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		this.sheaf = sheaf;
		this.newAppearance = newAppearance;
		this.fetchData = fetchData;
		this.optSelectedBranch = optSelectedBranch;
	}

	@Override
	public void run() {
		// syncExec keeps the runner thread waiting until the sheaf has finished changing on the UI
		// thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				sheaf.performAppearanceChange(newAppearance, fetchData, optSelectedBranch);
			}
		});
	}

	@Override
	public String toString() {
		return "Post GUI change sheaf appearance";
	}
}
