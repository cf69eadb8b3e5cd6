/*
 * Workbench menu action that lets the signed-in user switch to another account. It shows a
 * change-user dialog and, on confirmation, gives the new credentials to the client proxy with the
 * old user logged out. It then tells the user a restart follows and restarts the workbench. Any
 * exception along the way is logged and shown in a blocking error dialog tied to the client
 * restart callback.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.client.main.local.McClientRestartManager;
import com.zalralix.client.main.login.McChangeUserDialog;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.coupling.protocol.credentials.MeLogoutPolicy;
import com.zalralix.ui.dialogs.McErrorDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McChangeUserAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final String ID = "com.zalralix.client.actions.change-password";
	private static final Logger logger = LoggerFactory.getLogger(McChangeUserAction.class);

	private IWorkbenchWindow window;
	private MiClientMain clientMain;

	public McChangeUserAction(final IWorkbenchWindow window, final MiClientMain clientMain) {
		this.window = window;
		this.clientMain = clientMain;
		setId(ID);
		setText(McClientText.menuBarActionChangeUserTitle().asString());
		setToolTipText(McClientText.menuBarActionChangeUserToolTipText().asString());
	}

	@Override
	public void run() {
		final MiClientProxy4Main clientProxy = clientMain.getClientProxy();
		final Shell shell = window.getShell();

		try {
			// The connection info is read before the dialog opens and before the credentials
			// change, and this captured value is what the restart receives.
			final McServerConnectionInfo serverConnectionInfo = clientProxy.getServerConnectionInfo();
			final McChangeUserDialog changeUserDialog = new McChangeUserDialog();
			// Cancelling the dialog leaves the current credentials untouched and skips the
			// restart.
			if(changeUserDialog.open() == Window.OK) {
				final MiUserCredentials newCredentials = changeUserDialog.getNewCredentials();

				// Switch to the new credentials, logging out the old user
				clientProxy.setCredentials(newCredentials, MeLogoutPolicy.LOGOUT_OLD);

				// Restart the workbench so the new user takes effect
				McMessageDialog.openInformation(shell, McClientText.restartingWindowTitle().asString(), McClientText.restartingToChangeUserWindowContent().asString());
				// The user principal is read here, after setCredentials has already run, and is
				// passed along with the connection info captured earlier.
				McClientRestartManager.restartWorkbench(window.getWorkbench(), serverConnectionInfo, clientProxy.getZalralixUserPrincipal());
			}
		} catch (final Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("Error when changing user for multiaccount user", e);
			}
			// The shell was fetched before the try block, so the error dialog can still use it
			// when the proxy or dialog calls fail.
			McErrorDialog.openBlockingError(
					shell,
					McClientText.changeMultiaccountUserErrorDialogTitle(),
					e,
					true,
					McClientRestartCallback.getInstance());
		}
	}

	@Override
	public void dispose() {
		// Both references are cleared, so run must not be called after dispose: it dereferences
		// clientMain and window directly.
		window = null;
		clientMain = null;
	}}
