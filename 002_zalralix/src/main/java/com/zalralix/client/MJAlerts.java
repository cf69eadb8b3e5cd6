/*
 * Shows the client's alerts as JOptionPane dialogs owned by the window of the owner component.
 * Messages and questions run on the event thread while the caller waits for them; only showError
 * with wait false returns at once. Questions share ask, which offers two buttons and maps the
 * choice to the MDialogAPICallback answers. A pane closed without a chosen button gives
 * MJDialogForciblyClosed.
 */
package com.zalralix.client;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialog.MJDialogForciblyClosed;
import com.zalralix.util.alerts.MIAlertPreferences;

/**
 * Alerts as modal option panes over the owner. A question the program closes before the user
 * answers (e.g. at logout) gives MJDialogForciblyClosed.
 */
public class MJAlerts implements MIAlerts {
	/**
	 * Decides whether OK or Yes is preselected in warnings.
	 */
	private final MIAlertPreferences preferences;
	private final MINonNullComponentReference<?> owner;

	public MJAlerts(final MIAlertPreferences preferences, final MINonNullComponentReference<?> owner) {
		this.preferences = preferences;
		this.owner = owner;
	}

	public MJAlerts(final MINonNullComponentReference<?> owner) {
		// OK is the preselected button by default.
		this(owner, true);
	}

	/** okAsDefault: the OK (Yes) button is the default of warnings. */
	public MJAlerts(final MINonNullComponentReference<?> owner, final boolean okAsDefault) {
		this(new MIAlertPreferences() {
			@Override
			public boolean useOKAsDefaultInWarnings() {
				return okAsDefault;
			}
		}, owner);
	}

	@Override
	public MINonNullComponentReference<?> getOwner() {
		return this.owner;
	}

	private static MText text() {
		return MTextFactory.getLocalizingMTextForErrorHandling();
	}

	/** Shows the pane modally; @return its value, or null if it was closed by the program. */
	private Object show(final JOptionPane pane, final String title) {
		final Component c = this.owner.get();
		// The owner may itself be a window; otherwise its nearest window ancestor is used.
		final Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		// The dialog gets a parent only if that window is a Frame or a Dialog; any other window,
		// or none, gives a dialog without a parent.
		final JDialog d = pane.createDialog(w instanceof Frame || w instanceof Dialog ? w : null, title);
		// The dialog is modal, so this blocks until it closes; the value is read afterwards.
		d.setVisible(true);
		d.dispose();
		return pane.getValue();
	}

	private void message(final String message, final int type, final String title) {
		message(() -> show(new JOptionPane(message, type), title));
	}

	/** Runs r on the event thread and waits for it. */
	private static void message(final Runnable r) {
		// invokeAndWait can not be called from the event thread itself, so r runs directly there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (final InterruptedException e) {
				// An interrupted wait returns without waiting for the dialog and keeps the
				// interrupt flag set.
				Thread.currentThread().interrupt();
			} catch (final java.lang.reflect.InvocationTargetException e) {
				// A failure inside r is rethrown on the calling thread, unwrapped from
				// InvocationTargetException.
				throw new IllegalStateException(e.getCause());
			}
		}
	}

	@Override
	public void showError(final String message) {
		message(message, JOptionPane.ERROR_MESSAGE, "Error");
	}

	@Override
	public void showError(final String message, final Throwable cause) {
		// The cause's message, when there is one, is added on a new line.
		showError(cause == null || cause.getMessage() == null ? message : message + "\n" + cause.getMessage());
	}

	@Override
	public void showError(final String message, final javax.swing.JComponent details, final boolean wait) {
		final Object content = details == null ? message : new Object[] { message, details };
		final Runnable r = () -> show(new JOptionPane(content, JOptionPane.ERROR_MESSAGE), "Error");
		if (wait) {
			message(r);
		} else {
			// Without wait, the dialog is queued on the event thread and this returns at once.
			SwingUtilities.invokeLater(r);
		}
	}

	@Override
	public void showError(final Throwable cause) {
		// An exception without a message shows its toString instead.
		showError(cause.getMessage() != null ? cause.getMessage() : cause.toString());
	}

	@Override
	public void showNotification(final String message) {
		message(message, JOptionPane.INFORMATION_MESSAGE, "Information");
	}

	private int ask(final String message, final String yes, final String no, final boolean yesDefault) throws MJDialogForciblyClosed {
		final Object[] options = { yes, no };
		// Two custom buttons on a warning pane; the default one gets the initial selection.
		final JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, yesDefault ? yes : no);
		final Object v = show(pane, "Warning");
		// No button was chosen, so the dialog was closed without an answer.
		if (v == null || v == JOptionPane.UNINITIALIZED_VALUE) {
			throw new MJDialogForciblyClosed();
		}
		// The other button gives -1, which each caller turns into its own negative answer.
		return v.equals(yes) ? MDialogAPICallback.ANSWER_OK_YES : -1;
	}

	@Override
	public int askUserOKCancel(final String message) throws MJDialogForciblyClosed {
		final int a = ask(message, text().OKButton(), text().CancelButton(), this.preferences.useOKAsDefaultInWarnings());
		return a == MDialogAPICallback.ANSWER_OK_YES ? a : MDialogAPICallback.ANSWER_CANCEL;
	}

	@Override
	public int askUserYesNo(final String message, final int defaultAnswer) throws MJDialogForciblyClosed {
		// A defaultAnswer of 0 defers to the preferences; otherwise Yes is preselected only for
		// ANSWER_OK_YES, e.g. ANSWER_NO preselects No.
		final boolean yesDefault = defaultAnswer == 0 ? this.preferences.useOKAsDefaultInWarnings() : defaultAnswer == MDialogAPICallback.ANSWER_OK_YES;
		final int a = ask(message, text().YesAndTrueText(), text().NoAndFalseText(), yesDefault);
		return a == MDialogAPICallback.ANSWER_OK_YES ? a : MDialogAPICallback.ANSWER_NO;
	}

	@Override
	public boolean showEMailError(final String message, final String checkBoxText) throws MJDialogForciblyClosed {
		final JCheckBox box = new JCheckBox(checkBoxText);
		final Object v = show(new JOptionPane(new Object[] { message, box }, JOptionPane.ERROR_MESSAGE), "Error");
		if (v == null || v == JOptionPane.UNINITIALIZED_VALUE) {
			throw new MJDialogForciblyClosed();
		}
		// The pane's only button is OK, so the answer is the check box state.
		return box.isSelected();
	}
}
