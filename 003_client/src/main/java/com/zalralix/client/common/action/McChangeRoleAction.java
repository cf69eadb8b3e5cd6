/*
 * Menu action and programmatic entry point for switching the signed-in user's role. run asks for
 * new credentials in a dialog, and changeRole builds them from a role name. Both first check that
 * a principal with reconnect credentials exists and log an error otherwise. changeUserCredentials
 * then schedules a background job that reconnects with the current credentials and shows a restart
 * notice on the UI thread. It then reconnects with the new credentials and, only if that succeeds,
 * restarts the workbench; errors are logged and shown in a blocking error dialog.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.client.main.local.McClientRestartManager;
import com.zalralix.client.main.login.McChangeRoleDialog;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McChangeRoleAction extends Action implements ActionFactory.IWorkbenchAction {
	private static final Logger logger = LoggerFactory.getLogger(McChangeRoleAction.class);

	private static final String ID = "com.zalralix.client.actions.change-password";
	private IWorkbenchWindow window;
	private MiClientMain clientMain;

	public McChangeRoleAction(final IWorkbenchWindow workbenchWindow, final MiClientMain clientMain) {
		this.window = workbenchWindow;
		this.clientMain = clientMain;

		this.setId(ID);
		this.setText(McClientText.menuBarActionChangeRoleTitle().asString());
		this.setToolTipText(McClientText.menuBarActionChangeRoleToolTipText().asString());
	}

	@Override
	public void run() {

		final MiClientProxy4Main clientProxy = this.clientMain.getClientProxy();
		final MiOpt<McZalralixUserPrincipal> zalralixUserPrincipal = clientProxy.getZalralixUserPrincipal();

		if (zalralixUserPrincipal.isNone()) {
			logger.error("Cannot complete role change action. No existing user principal");
		}
		else {

			// Credentials that are not reconnect credentials yield none, which is logged instead
			// of attempting a change.
			final MiOpt<MiReconnectCredentials> currentReconnectCredentials = McOpt.safeDowncast(zalralixUserPrincipal.get().getCredentials(),
					MiReconnectCredentials.class);

			if (currentReconnectCredentials.isNone()) {

				logger.error("Cannot complete role change action. No reconnect credentials in user principal: {}", zalralixUserPrincipal.get());
			}
			else {

				final McChangeRoleDialog changeUserDialog = new McChangeRoleDialog(currentReconnectCredentials.get());

				if (changeUserDialog.open() == Window.OK) {
					final MiReconnectCredentials newCredentials = changeUserDialog.getNewCredentials();

					// On this path null notification URLs are passed on to the workbench restart.
					changeUserCredentials(clientProxy, zalralixUserPrincipal, currentReconnectCredentials.get(), newCredentials, null);
				}
			}
		}
	}

	/**
	 * Makes the same checks as run, but the new credentials come from the given role name instead
	 * of a dialog, and the notification URLs are handed to the restart.
	 */
	public void changeRole(final String userRole, final MiList<String> notificationUrls) {
		final MiClientProxy4Main clientProxy = this.clientMain.getClientProxy();
		final MiOpt<McZalralixUserPrincipal> zalralixUserPrincipal = clientProxy.getZalralixUserPrincipal();

		if (zalralixUserPrincipal.isNone()) {
			logger.error("Cannot complete role change. No existing user principal");
		}
		else {

			final MiOpt<MiReconnectCredentials> currentReconnectCredentials = McOpt.safeDowncast(zalralixUserPrincipal.get().getCredentials(),
					MiReconnectCredentials.class);

			if (currentReconnectCredentials.isNone()) {

				logger.error("Cannot complete role change. No reconnect credentials in user principal: {}", zalralixUserPrincipal.get());
			}
			else {
				final MiReconnectCredentials newCredentials = updateUserCredentialsWithNewRole(userRole, currentReconnectCredentials.get());

				changeUserCredentials(clientProxy, zalralixUserPrincipal, currentReconnectCredentials.get(), newCredentials, notificationUrls);
			}
		}
	}

	@Override
	public void dispose() {
		this.window = null;
		this.clientMain = null;
	}

	/**
	 * Keeps the user name and swaps only the role, looking up the role's display name and key in
	 * two parallel environment lists matched by index.
	 */
	private MiReconnectCredentials updateUserCredentialsWithNewRole(final String userRole, final MiReconnectCredentials currentCredentials) {
		final String userName = currentCredentials.getUserInformation().getUserName();
		String roleName = userRole;
		McStringDataValue roleKey = McStringDataValue.undefined();

		// Lookup role-name and key
		final MiList<McStringDataValue> roleNames = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_NAMES)
				.listValues(McStringDataValue.class);
		final MiList<McStringDataValue> roleKeys = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_KEYS)
				.listValues(McStringDataValue.class);

		// The loop scans only the common length of both lists and does not stop at a match, so the
		// last case-insensitive match wins. Example: names Admin and User with keys k1 and k2, and
		// userRole "user", give roleName "User" and key k2. With no match the given name is kept
		// and the key stays undefined.
		for (int i = 0 ; i < Math.min(roleNames.size(), roleKeys.size()) ; i++) {
			if (roleNames.get(i).getAsString().equalsIgnoreCase(userRole)) {
				roleName = roleNames.get(i).stringValue();
				roleKey = roleKeys.get(i);
			}
		}

		final McZalralixUserInformation newUserInformation = new McZalralixUserInformation(userName, roleName, roleKey, McOpt.<String>none());

		return McReconnectCredentials.withUserInformation(currentCredentials, newUserInformation);
	}

	/**
	 * Reconnects with the new credentials' user information and stores the credentials the server
	 * returns in the principal, which must be defined. Returns false after logging and showing an
	 * error, so the caller skips the restart.
	 */
	private boolean replaceReconnectCredentials(final MiClientProxy4Main clientProxy,
			final MiOpt<McZalralixUserPrincipal> zalralixUserPrincipal,
			final MiReconnectCredentials reconnectCredentials) {

		final Shell shell = this.window.getShell();

		try {

			// Execute reconnect with the given credentials
			final MiUserCredentials returnedCredentials = clientProxy.executeRequest(new McReconnectRequest(
					reconnectCredentials.getUserInformation()));

			// Update local credentials
			zalralixUserPrincipal.get().setCredentials(returnedCredentials);

			return true;
		}
		catch (final Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Error when changing role for the user", e);
			}

			// This method is called inside the job's syncExec block, and SWT runs a syncExec made
			// on the UI thread directly, so no deadlock arises.
			shell.getDisplay().syncExec(() ->
			{
				McErrorDialog.openBlockingError(shell, McClientText.changeUserRoleErrorDialogTitle(),
						e, true, McClientRestartCallback.getInstance());
			});

			return false;
		}
	}

	private void changeUserCredentials(final MiClientProxy4Main clientProxy, final MiOpt<McZalralixUserPrincipal> zalralixUserPrincipal,
			final MiReconnectCredentials currentCredentials, final MiReconnectCredentials newCredentials, final MiList<String> notificationUrls) {

		final Shell shell = this.window.getShell();
		// The job runs off the UI thread so the reconnect requests do not block the display;
		// dialogs are opened through syncExec.
		final Job reconnectJob = new Job(this.getClass().getSimpleName()) {
			@Override
			protected IStatus run(final IProgressMonitor progressMonitor) {

				try {

					// Execute reconnect with current credentials
					clientProxy.executeRequest(new McReconnectRequest(currentCredentials.getUserInformation()));

					// syncExec blocks the job until the information dialog is closed and the role
					// switch and restart have run.
					shell.getDisplay().syncExec(() ->
					{
						// Show restarting dialog
						McMessageDialog.openInformation(shell, McClientText.restartingWindowTitle().asString(),
								McClientText.restartingToChangeRoleWindowContent().asString());

						// The connection info is read before the credentials are replaced and is
						// then passed to the restart.
						final McServerConnectionInfo serverConnectionInfo = clientProxy.getServerConnectionInfo();

						// Create session using new role
						if (replaceReconnectCredentials(clientProxy, zalralixUserPrincipal, newCredentials)) {

							// And finally restart the client
							McClientRestartManager.restartWorkbench(McChangeRoleAction.this.window.getWorkbench(), serverConnectionInfo, notificationUrls,
									zalralixUserPrincipal);
						}
					});

				}
				catch (final Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("Error when changing role for the user", e);
					}

					shell.getDisplay().syncExec(() ->
					{
						McErrorDialog.openBlockingError(shell, McClientText.changeUserRoleErrorDialogTitle(),
								e, true, McClientRestartCallback.getInstance());
					});

					// Only a failure of the first reconnect, or anything thrown inside the
					// syncExec block, ends here. A failed role switch is handled inside
					// replaceReconnectCredentials, so the job still returns OK.
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		reconnectJob.schedule();
	}

}
