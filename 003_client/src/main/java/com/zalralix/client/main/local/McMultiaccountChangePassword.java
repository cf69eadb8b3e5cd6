/*
 * Changes the password of each multiaccount user derived from one set of change-password
 * credentials, then reports all failures in a single error dialog. For each account it installs a
 * change-password callback handler on the client proxy and sets the credentials with a logout-new
 * policy. It then puts the original login handler back. Users whose change did not succeed or
 * threw an exception are collected and listed together at the end.
 */
package com.zalralix.client.main.local;

import com.zalralix.api.callbacks.McChangePasswordCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.credentials.MiChangePasswordCredentials;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.environment.McMultiaccountHandler;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McClientMain;
import com.zalralix.coupling.protocol.credentials.MeLogoutPolicy;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McMultiaccountChangePassword implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(McMultiaccountChangePassword.class);

	private final MiChangePasswordCredentials cpCredentials;
	private final Shell shell;

	public McMultiaccountChangePassword(MiChangePasswordCredentials cpCredentials, Shell shell) {
		this.cpCredentials = cpCredentials;
		this.shell = shell;
	}

	@Override
	public void run() {
		MiClientProxy4Main clientProxy = McClientMain.getInstance().getClientProxy();

		MiList<MiChangePasswordCredentials> multiaccountCpCredentialsList = McMultiaccountHandler.getMultiaccountChangePasswordCredentials(cpCredentials);
		MiCallbackHandler loginCallbackHandler = clientProxy.getLoginCallbackHandler();
		MiKey databaseShortname = clientProxy.getServerConnectionInfo().getDatabaseShortname();
		// A set, so a user name appears at most once in the report.
		MiSet<String> failedUsers = McTypeSafe.createHashSet();

		for (MiChangePasswordCredentials multiaccountCpCredentials : multiaccountCpCredentialsList) {
			// Wraps the saved login handler; passwordWasChanged on this handler is checked after
			// setCredentials returns.
			McChangePasswordCallbackHandler cpCallbackHandler = new McChangePasswordCallbackHandler(multiaccountCpCredentials,loginCallbackHandler, databaseShortname, true);
			clientProxy.setLoginCallbackHandler(cpCallbackHandler);
			try {
				clientProxy.setCredentials(multiaccountCpCredentials, MeLogoutPolicy.LOGOUT_NEW);

				if (!cpCallbackHandler.passwordWasChanged()) {
					failedUsers.add(multiaccountCpCredentials.getUserName());
				}

			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("Error when changing password for one of the multiaccount users:",e);
				}

				// An exception marks only this user as failed; the loop goes on with the remaining
				// accounts.
				failedUsers.add(multiaccountCpCredentials.getUserName());
			} finally {
				// Restored in finally, so no change-password handler stays installed for the next
				// account or after the loop.
				clientProxy.setLoginCallbackHandler(loginCallbackHandler);
			}
		}

		if (!failedUsers.isEmpty()) {
			McMessageDialog.openError(shell, McClientText.multiaccountChangePasswordFailureDialogTitle().asString(), createErrorMessage(failedUsers));
		}
	}

	/**
	 * Builds the heading, then one line per failed user, e.g. heading, line separator, " - userA",
	 * line separator, " - userB".
	 */
	private String createErrorMessage(MiSet<String> failedUsers) {
		StringBuilder error = new StringBuilder(McClientText.multiaccountPasswordChangeFailure().asString());
		for (String failedUser : failedUsers) {
			error.append(System.lineSeparator()).append(" - ").append(failedUser);
		}
		return error.toString();
	}
}
