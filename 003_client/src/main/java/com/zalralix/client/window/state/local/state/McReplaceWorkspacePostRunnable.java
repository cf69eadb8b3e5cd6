/*
 * Request-runner task that adds a workspace back into a window state once it runs, passing the
 * workspace link, the flag true and the optional menu node.
 */
package com.zalralix.client.window.state.local.state;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.PlatformUI;

final class McReplaceWorkspacePostRunnable implements MiRequestRunner.MiRunnable {

	private final McWindowState windowState;
	private final MiWorkspaceLink workspaceLink;
	private final MiOpt<MiZalralixMenuNode> menuNodePtr;

	McReplaceWorkspacePostRunnable(final McWindowState windowState, final MiWorkspaceLink workspaceLink, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		this.windowState = windowState;
		this.workspaceLink = workspaceLink;
		this.menuNodePtr = menuNodePtr;
	}

	@Override
	public void run() {
		// syncExec runs the block on the workbench display thread and waits for it, so run returns
		// only after the workspace state has been added.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				McReplaceWorkspacePostRunnable.this.windowState.addWindowWorkspaceStateClean(
					McReplaceWorkspacePostRunnable.this.workspaceLink,
					true,
					McReplaceWorkspacePostRunnable.this.menuNodePtr);
			}
		});
	}

	@Override
	public String toString() {
		// Labels the task by workspace title, for example in logs of queued requests.
		return "Replace workspace : " + this.workspaceLink.getTitle().asString();
	}

}
