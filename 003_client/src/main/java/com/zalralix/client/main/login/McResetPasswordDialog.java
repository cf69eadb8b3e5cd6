/*
 * Asks for a user name and, on Reset, turns it into a user principal with password-reset
 * credentials, the given shortname and the locale, stored in the verify callback. The Reset button
 * uses the OK id, so okPressed builds the principal before the dialog closes. Cancel leaves the
 * callback untouched, and open lets only OK or Cancel through.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.credentials.McPasswordResetCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.security.McZalralixPasswordVerifyCallback;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.common.gui.McDialogBuilder;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class McResetPasswordDialog extends McAbstractLoginDialog {

	/**
	 * Not final because okPressed overwrites it with the text the user typed.
	 */
	private String userName;
	private final MiKey shortname;
	private final Locale locale;
	private final McZalralixPasswordVerifyCallback principalCallback;

	private Text userNameText;

	public McResetPasswordDialog(final String userName, final MiKey shortname, final Locale locale, final McZalralixPasswordVerifyCallback principalCallback) {
		this.userName = userName;
		this.shortname = shortname;
		this.locale = locale;
		this.principalCallback = principalCallback;
		setBlockOnOpen(true);
	}

	@Override
	public int open() {
		final int returnCode = super.open();
		switch(returnCode) {
		case IDialogConstants.OK_ID:
		case IDialogConstants.CANCEL_ID:
			return returnCode;
		default:
			// Only OK and Cancel are expected, so any other return code is raised as an error.
			throw McError.create("Change password returned unknown return code: " + returnCode);
		}
	}

	@Override
	public boolean close() {
		// Drops the reference to the text widget, which goes away with the shell.
		userNameText = null;
		return super.close();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McClientText.resetPasswordDialogTitle().asString());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);

		builder.createLabel(composite, McApiText.username());
		userNameText = createText(this, composite, userName, McDialogBuilder.STR255);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Reset button with the OK id, followed by a Cancel button
		createButton(parent, IDialogConstants.OK_ID, McClientText.resetButtonText().asString(), true);
		// Runs after createButton, because it sets the state of the button just made.
		setOkButtonState();
		createCancelButton(parent);
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the dialog and disposes the widget.
		userName = this.userNameText.getText();
		final McZalralixUserPrincipal zalralixPrincipalForPasswordReset = createZalralixPrincipalForPasswordReset(userName, shortname, locale);
		principalCallback.setPrincipal(zalralixPrincipalForPasswordReset);
		super.okPressed();
	}

	private McZalralixUserPrincipal createZalralixPrincipalForPasswordReset(final String _userName, final MiKey _shortname, final Locale _locale) {
		// The credentials hold only unresolved user information for the typed name, with no
		// password.
		final MiOpt<MiUserCredentials> passwordResetCredentials = McOpt.opt((MiUserCredentials)new McPasswordResetCredentials(McZalralixUserInformation.unresolved(_userName)));
		return new McZalralixUserPrincipal(passwordResetCredentials, _shortname, _locale);
	}
}
