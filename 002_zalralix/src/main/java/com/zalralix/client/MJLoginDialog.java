package com.zalralix.client;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.zalralix.api.MGlobalDataModel;
import com.zalralix.client.local.MText;
import com.zalralix.widgets.MJSplashScreen;

/** Asks for user name and password until a login succeeds or the user cancels. */
public final class MJLoginDialog {
	/** Logs in with what the user typed. */
	public interface LoginHandler {
		MGlobalDataModel.MLoginHandle login(String userName, String password) throws LoginException;

		/** Called before each attempt. */
		void beforeLogin();

		/** Called once, when the dialog is first shown. */
		void loginDialogShown();
	}

	/** A login that failed; the message is shown and the user may try again. */
	public static class LoginException extends Exception {
		private static final long serialVersionUID = 1L;
		private final boolean error;

		/** error: the message is an error rather than a notice. */
		public LoginException(final boolean error, final String message, final Throwable cause) {
			super(message, cause);
			this.error = error;
		}

		public boolean isError() {
			return this.error;
		}
	}

	private MJLoginDialog() {
	}

	/** @return the login, or null if the user canceled. */
	public static MGlobalDataModel.MLoginHandle showLoginDialog(final MJSplashScreen splashScreen, final Component parent, final MGlobalDataModel.MBeforeLoginInfo bli,
			final String defaultUserName, final LoginHandler handler) {
		final MText text = bli.getLocalizedTexts();
		final JTextField user = new JTextField(defaultUserName != null ? defaultUserName : "", 20);
		final JPasswordField password = new JPasswordField(20);
		final JPanel panel = new JPanel(new GridLayout(2, 2, 6, 6));
		panel.add(new JLabel(text.LoginUserNameLabel()));
		panel.add(user);
		panel.add(new JLabel(text.LoginPasswordLabel()));
		panel.add(password);
		final Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		if (splashScreen != null) {
			splashScreen.setVisible(false);
		}
		boolean shown = false;
		for (;;) {
			final JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			final JDialog dialog = pane.createDialog(owner, text.LoginWindowTitle());
			if (!shown) {
				handler.loginDialogShown();
				shown = true;
			}
			dialog.setVisible(true);
			dialog.dispose();
			final Object v = pane.getValue();
			if (!(v instanceof Integer) || ((Integer) v).intValue() != JOptionPane.OK_OPTION) {
				return null;
			}
			handler.beforeLogin();
			try {
				return handler.login(user.getText().trim(), new String(password.getPassword()));
			} catch (final LoginException e) {
				JOptionPane.showMessageDialog(owner, e.getMessage(), text.LoginWindowTitle(), e.isError() ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
				password.setText("");
			}
		}
	}
}
