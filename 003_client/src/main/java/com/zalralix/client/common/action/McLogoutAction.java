/*
 * Menu action that restarts the workbench with the current server connection info, taken from the
 * client main singleton.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientRestartManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

class McLogoutAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final String ID = "com.zalralix.client.actions.logout";
	private IWorkbenchWindow workbenchWindow;

	McLogoutAction(final IWorkbenchWindow workbenchWindow) {
		this.workbenchWindow = workbenchWindow;

		this.setId(ID);
		this.setText(McClientText.menuBarActionRestartTitle().asString());
		this.setToolTipText(McClientText.menuBarActionRestartToolTipText().asString());
	}

	@Override
	public void run() {
		// After dispose the window is null, so running a disposed action throws
		// IllegalArgumentException instead of failing deeper.
		if (this.workbenchWindow == null) {
			throw new IllegalArgumentException();
		}
		// The connection info is read at run time, not at construction, so the restart uses the
		// connection current at that moment.
		final McServerConnectionInfo serverConnectionInfo = McClientMain.getInstance().getClientProxy().getServerConnectionInfo();
		McClientRestartManager.restartWorkbench(this.workbenchWindow.getWorkbench(), serverConnectionInfo);
	}

	@Override
	public void dispose() {
		this.workbenchWindow = null;
	}
}
