/*
 * Action that brings the workbench window back to the user: it restores the shell from minimized,
 * makes it visible and activates it.
 */
package com.zalralix.client.common.action;

import com.zalralix.client.common.messages.McClientText;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class McShowClientAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final String ID = "com.zalralix.client.actions.show-client";
	private IWorkbenchWindow workbenchWindow;

	McShowClientAction(final IWorkbenchWindow workbenchWindow) {
		this.workbenchWindow = workbenchWindow;

		this.setId(ID);
		this.setText(McClientText.menuBarActionSignOutTitle().asString());
		this.setToolTipText(McClientText.menuBarActionSignOutToolTipText().asString());
		// These later calls replace the text and tooltip set just above, so the show-client
		// strings are the ones displayed.
		this.setText(McClientText.trayActionShowClientTitle().asString());
		this.setToolTipText(McClientText.trayActionShowClientToolTipText().asString());

	}

	@Override
	public void run() {
		if (this.workbenchWindow == null) {
			throw new IllegalArgumentException();
		}
		final Shell shell = this.workbenchWindow.getShell();
		// Un-minimizing first and then showing lets setActive bring a hidden or iconified window
		// to the front.
		shell.setMinimized(false);
		shell.setVisible(true);
		shell.setActive();
	}

	@Override
	public void dispose() {
		this.workbenchWindow = null;
	}
}
