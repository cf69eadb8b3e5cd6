/*
 * Menu action that changes the signed-in user's password. run opens a password dialog in a loop
 * and sends the old and new password in a reconnect request on a background thread via
 * ModalContext. The dialog reopens after a progress or interruption failure, or when the error
 * dialog returns 0. Workbench key bindings are turned off for the whole loop and restored to their
 * previous state in finally.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.McInterruptedException;
import com.zalralix.api.container.launcher.exception.McProgressException;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.client.main.login.McChangePasswordDialog;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.errorhandling.MiErrorInformation;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.keys.IBindingService;

public class McChangePasswordAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final String ID = "com.zalralix.client.actions.change-password";
	private IWorkbenchWindow window;
	private MiClientMain clientMain;

	public McChangePasswordAction(final IWorkbenchWindow workbenchWindow, final MiClientMain clientMain) {
		this.window = workbenchWindow;
		this.clientMain = clientMain;

		this.setId(ID);
		this.setText(McClientText.menuBarActionChangePasswordTitle().asString());
		this.setToolTipText(McClientText.menuBarActionChangePasswordToolTipText().asString());
	}

	@Override
	public void run() {
		final MiClientProxy4Main clientProxy = this.clientMain.getClientProxy();
		final MiOpt<McZalralixUserPrincipal> principal = clientProxy.getZalralixUserPrincipal();
		final McChangePasswordDialog dialog = new McChangePasswordDialog();
		final IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		final boolean isKeyFilterEnabled = bindingService.isKeyFilterEnabled();

		try {
			bindingService.setKeyFilterEnabled(false); // Key bindings are suspended while the dialog is open
			// Without a principal the user name field starts empty and the user types it.
			final String userName = principal.isDefined() ? principal.get().getUserName() : "";
			boolean again = true;
			do {
				again = false;
				dialog.setUserName(userName);
				if (dialog.open() == Window.OK) {
					// A known principal supplies its stored credentials, which assumes
					// getCredentials() is defined; otherwise credentials are built from the name
					// and old password typed in the dialog.
					final MiUserCredentials userCredentials = principal.isDefined()
							? principal.get().getCredentials().get()
							: new McPasswordVerifyCredentials(dialog.getUserName(), dialog.getOldPassword());
					// The request runs on another thread, so its failure is handed back through
					// this reference instead of being thrown.
					final AtomicReference<Exception> error = new AtomicReference<Exception>();
					final IRunnableWithProgress operation = new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
							try {
								clientProxy.executeRequest(new McReconnectRequest(userCredentials, dialog.getOldPassword(), dialog.getNewPassword()));
							}
							catch (final Exception e) {
								error.set(e);
							}
						}
					};
					// With fork set to true the operation runs outside the UI thread, while the
					// display keeps processing events until it finishes.
					ModalContext.run(operation, true, new NullProgressMonitor(), this.window.getShell().getDisplay());
					if (error.get() != null) {
						final Exception e = error.get();
						// A progress exception, or exactly McInterruptedException and not a
						// subclass, reopens the dialog with the entered passwords kept and no
						// error shown.
						if (e instanceof McProgressException || e.getClass() == McInterruptedException.class) {
							again = true;
						}
						else {
							// Other failures clear both password fields before the error dialog,
							// so a retry starts with empty fields.
							dialog.setOldPassword("");
							dialog.setNewPassword("");
							final MiText title = McText.text(this.getText());
							final MiText message = McErrorUtil.getMessageFrom(e);
							// Errors that report showStackTrace false are shown with a null
							// exception, so no stack trace appears.
							if (e instanceof MiErrorInformation && !(((MiErrorInformation)e).showStackTrace())) {
								again = McErrorDialog.openBlockingError(this.window.getShell(), title, message, null,
										McClientRestartCallback.getInstance()) == 0;
							}
							else {
								again = McErrorDialog.openBlockingError(this.window.getShell(), title, message, e,
										McClientRestartCallback.getInstance()) == 0;
							}
						}
					}
				}
			}
			while (again);
		}
		catch (final Exception e) {
			// Failures from the dialog or from ModalContext.run itself end the loop and are shown
			// with an undefined message.
			McErrorDialog.openBlockingError(this.window.getShell(), McText.text(this.getText()), McText.undefined(), e,
					McClientRestartCallback.getInstance());
		}
		finally {
			// This runs even after an exception, so the key filter always returns to the state it
			// had before run.
			bindingService.setKeyFilterEnabled(isKeyFilterEnabled);
		}
	}

	@Override
	public void dispose() {
		// Releases the window and client references; run needs clientMain, so the action is not
		// usable after this.
		this.window = null;
		this.clientMain = null;
	}
}
