/*
 * A dialog that collects a user name, the old password and a new password typed twice, and turns
 * them into change-password credentials. createChangePasswordCredentials sets the user name and
 * runs open() on the display thread through syncExec. It then throws on cancel, or returns
 * credentials built from the stored string fields. Those fields keep their values from one opening
 * to the next. The Text widget references exist only between createDialogArea and close, so the
 * setters push a value into a widget only while it exists.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.MiChangePasswordCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.messages.McApiText;
import com.zalralix.client.common.gui.McDialogBuilder;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.McText;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class McChangePasswordDialog extends McAbstractLoginDialog implements MiChangePasswordCredentials.Factory {

	/**
	 * Must be set before the dialog area is built, because createDialogArea calls isEmpty() on it.
	 */
	private String userName;
	private String oldPassword = "";
	private String newPassword = "";

	private Text userIdText;
	private Text oldPasswordText;
	private Text newPasswordText;
	private Text repeatNewPasswordText;

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String name) {
		userName = name;
		if(userIdText != null) {
			userIdText.setText(userName);
		}
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(final String password) {
		oldPassword = password;
		if(oldPasswordText != null) {
			oldPasswordText.setText(oldPassword);
		}
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(final String password) {
		newPassword = password;
		if(newPasswordText != null) {
			newPasswordText.setText(newPassword);
			// The confirmation field is cleared so that any new value has to be typed again.
			// newPasswordText and repeatNewPasswordText are assigned together in createDialogArea
			// and nulled together in close, so checking only the first one is enough here.
			repeatNewPasswordText.setText("");
		}
	}

	public MiChangePasswordCredentials getChangePasswordCredentials(final MiUserCredentials userCredentials) {
		return new McChangePasswordCredentials(userCredentials, oldPassword, newPassword);
	}

	@Override
	public MiChangePasswordCredentials createChangePasswordCredentials(final String theUserName) {
		userName = theUserName;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				open();
			}
		});
		// open() has already turned any code other than OK or CANCEL into an error, so the default
		// branch is the OK path.
		switch (getReturnCode()) {
		case CANCEL:
			throw McError.create("Change password was cancelled by user");
		default:
			// The stored fields were copied from the widgets in okPressed before the dialog
			// closed.
			return getChangePasswordCredentials(new McEmptyCredentials(userName));
		}
	}

	@Override
	public int open() {
		final int returnCode = super.open();
		switch (returnCode) {
		case Window.OK:
		case Window.CANCEL:
			return returnCode;
		default:
			throw McError.create("Change password returned unknown return code: " + returnCode);
		}
	}

	@Override
	public boolean close() {
		// After close, these references are dropped so that later setter calls only update the
		// fields and never touch disposed widgets.
		userIdText = null;
		oldPasswordText = null;
		newPasswordText = null;
		repeatNewPasswordText = null;

		return super.close();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McClientText.changePassword().asString());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);
		builder.createLabel(composite, McApiText.username());
		userIdText = createText(this, composite, userName, McDialogBuilder.STR255);
		// The user name can be edited only when none was supplied. For example, "" enables the
		// field, while "alice" locks it.
		userIdText.setEnabled(userName.isEmpty());

		builder.createLabel(composite, McClientText.oldPassword());
		oldPasswordText = createPassword(this, composite, oldPassword);

		builder.createLabel(composite, McClientText.newPassword());
		newPasswordText = createPassword(this, composite, newPassword);

		builder.createLabel(composite, McClientText.confirmNewPassword());
		repeatNewPasswordText = createPassword(this, composite, "");

		// Focus goes to the first empty field. For example, old "" leads to the old field; old "x"
		// with new "" leads to the new field; both filled leads to the confirmation field.
		if(oldPassword.isEmpty()) {
			oldPasswordText.setFocus();
		} else if(newPassword.isEmpty()) {
			newPasswordText.setFocus();
		} else {
			repeatNewPasswordText.setFocus();
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, McClientText.changePassword().asString(), true);
		createCancelButton(parent);
	}

	@Override
	protected void okPressed() {
		try {
			userName = userIdText.getText();
			oldPassword = oldPasswordText.getText();
			// The thrown error skips super.okPressed, so the dialog stays open with focus on the
			// old password.
			if(oldPassword.isEmpty()) {
				oldPasswordText.setFocus();
				throw McError.create("You have to type your old password");
			}
			// setNewPassword("") clears both the new field and the confirmation field before the
			// user is sent back to retype.
			if(!newPasswordText.getText().equals(repeatNewPasswordText.getText())) {
				setNewPassword("");
				newPasswordText.setFocus();
				throw McError.create(McClientText.notRepeatedCorrectly().asString());
			}
			newPassword = newPasswordText.getText();
			super.okPressed();
		} catch (final McError e) {
			McErrorDialog.openBlockingError(getShell(), McClientText.changePassword(), McText.text(e.getMessage()), null, McClientRestartCallback.getInstance());
		}
	}

}
