/*
 * Shows a blocking dialog for switching to another configured user account, with a combo of
 * account names and a password field. Every edit in either field re-evaluates the OK button state.
 * On OK the entered name and password are copied into fields before close drops the widgets.
 * getNewCredentials can therefore build password-challenge credentials after open has returned.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.credentials.McPasswordChallengeCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class McChangeUserDialog extends McAbstractLoginDialog {

	private String userName;
	private String password;
	private Combo userNamesCombo;
	private Text passwordText;

	public McChangeUserDialog() {
		super();
		// Blocking makes open return only once the dialog is closed, so the caller can read the
		// result right away.
		setBlockOnOpen(true);
	}

	@Override
	public int open() {
		final int returnCode = super.open();
		// Only OK and CANCEL pass through; any other return code raises an error.
		switch (returnCode) {
		case Window.CANCEL:
		case Window.OK:
			break;
		default:
			throw McError.create("Change password returned unknown return code: " + returnCode);
		}
		return returnCode;
	}

	@Override
	public boolean close() {
		// Widget references are dropped here; okPressed has already copied their text into
		// userName and password.
		userNamesCombo = null;
		passwordText = null;
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McClientText.changeMultiaccountUserDialogTitle().asString());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		builder.createLabel(composite, McApiText.username());
		userNamesCombo = createUserNamesCombo(composite);
		builder.createLabel(composite, McApiText.password());
		passwordText = createPasswordText(composite);

		return composite;
	}

	private Combo createUserNamesCombo(Composite composite) {
		final Combo aUserNameCombo = createCombo(this, composite);
		aUserNameCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setOkButtonState();
			}
		});

		final MiSet<McStringDataValue> accounts = McEnvironmentManager.getEnvironment()
				.getEnvironment(MiConstants.USER_ACCOUNTS_USERNAMES)
				.getValues(McStringDataValue.class);

		McZalralixUserPrincipal principal = McJaasUtil.getPrincipal(McZalralixUserPrincipal.class);
		String currentUserName = principal.getUserName();
		for (McStringDataValue account : accounts) {
			String accountStr = account.getAsString();
			// The logged-in user's own name is skipped, so the combo lists only other accounts.
			if (!accountStr.equals(currentUserName)) {
				aUserNameCombo.add(accountStr);
			}
		}

		return aUserNameCombo;
	}


	private Text createPasswordText(Composite composite) {
		final Text aPasswordText = createPassword(this, composite, "");
		aPasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setOkButtonState();
			}
		});
		return aPasswordText;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, McClientText.changeUserButtonText().asString(), true);
		// Called right after the OK button is created, so the button gets its first state before
		// any edit fires the listeners.
		setOkButtonState();
		createCancelButton(parent);
	}

	@Override
	protected void okPressed() {
		// Read here while the widgets still exist, since close later nulls them.
		userName = userNamesCombo.getText();
		password = passwordText.getText();
		super.okPressed();
	}

	/**
	 * If OK was never pressed, userName and password are still null and are passed on as such.
	 */
	public MiUserCredentials getNewCredentials() {
		return new McPasswordChallengeCredentials(userName, password);
	}
}
