/*
 * Builds and opens a resizable JFace error dialog. It can show an optional message id line, a
 * stack-trace box and a restart button. Every public entry point goes through open(), which ties
 * the dialog to McContextService: a blocking dialog suppresses the contexts active before it and
 * restores them after it returns, and the dialog's own context is active while it shows. close()
 * and the finally block in open() both turn that context off, and the isActive check keeps this
 * from happening twice.
 */
package com.zalralix.ui.dialogs;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiId;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.MiErrorInformation;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an error with its message id and, where wanted, the stack trace of its cause. With a
 * restart callback the dialog offers to restart the client. Returns the pressed button:
 * OK_ID (0), RESTART_ID, or CANCEL (1) when closed otherwise.
 */
public class McErrorDialog extends IconAndMessageDialog {

	/**
	 * An offset from CLIENT_ID keeps the restart button's id apart from the standard JFace button
	 * ids.
	 */
	public static final int RESTART_ID = IDialogConstants.CLIENT_ID + 1;
	private static final String ERROR_DIALOG_CONTEXT = "com.zalralix.ui.contexts.InErrorDialog";

	public interface MiRestartCallback {
		void restart();
	}

	private final String title;
	private final MiOpt<String> messageId;
	private final MiOpt<String> details;
	private final MiOpt<MiRestartCallback> restartCallback;

	private McErrorDialog(final Shell parentShell, final MiText title, final MiText message, final MiOpt<String> messageId,
			final Throwable cause, final boolean showStackTrace, final MiOpt<MiRestartCallback> restartCallback) {
		super(parentShell);
		this.title = title.asString();
		// An undefined message falls back to the cause's message, or to the cause's class name if
		// it has none. Without a cause the message is empty.
		this.message = message.isDefined() ? message.asString() : (cause != null ? describe(cause) : "");
		this.messageId = messageId;
		// The trace is rendered once, here, and only when there is a cause and it is wanted.
		this.details = cause != null && showStackTrace ? McOpt.opt(stackTrace(cause)) : McOpt.<String> none();
		this.restartCallback = restartCallback;
		// Resizing lets the user enlarge the stack-trace box.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public static int openBlockingError(final Shell shell, final MiText title, final MiText message, final Throwable cause,
			final MiOpt<MiRestartCallback> restartCallback) {
		// This form has no message id and always blocks and shows the stack trace.
		return open(shell, title, message, McOpt.<String> none(), cause, true, true, restartCallback);
	}

	public static int openBlockingError(final Shell shell, final MiText title, final MiText message, final MiOpt<MiId> messageId,
			final Throwable cause, final MiOpt<MiRestartCallback> restartCallback) {
		return open(shell, title, message, messageId.map(MiId::asString), cause, true, true, restartCallback);
	}

	/**
	 * The message is the error's own; offerRestart false hides the restart button.
	 */
	public static int openBlockingError(final Shell shell, final MiText title, final Throwable error, final boolean offerRestart,
			final MiOpt<MiRestartCallback> restartCallback) {
		// An error carrying MiErrorInformation decides whether its trace is shown; any other error
		// always shows it.
		final boolean showStackTrace = !(error instanceof MiErrorInformation) || ((MiErrorInformation) error).showStackTrace();
		return open(shell, title, displayMessage(error), McOpt.<String> none(), error, true, showStackTrace,
				offerRestart ? restartCallback : McOpt.<MiRestartCallback> none());
	}

	public static void openError(final Shell shell, final MiText title, final MiText message, final MiKey messageId, final Throwable cause,
			final boolean blocking, final boolean showStackTrace, final MiOpt<MiRestartCallback> restartCallback) {
		// A null or undefined key means no message id line.
		final MiOpt<String> id = messageId != null && messageId.isDefined() ? McOpt.opt(messageId.asString()) : McOpt.<String> none();
		open(shell, title, message, id, cause, blocking, showStackTrace, restartCallback);
	}

	private static int open(final Shell shell, final MiText title, final MiText message, final MiOpt<String> messageId, final Throwable cause,
			final boolean blocking, final boolean showStackTrace, final MiOpt<MiRestartCallback> restartCallback) {
		final McErrorDialog dialog = new McErrorDialog(shell, title, message, messageId, cause, showStackTrace, restartCallback);
		dialog.setBlockOnOpen(blocking);
		final McContextService contexts = McContextService.getInstance();
		if (blocking) {
			// Suppression happens only for blocking dialogs, because the matching restore runs
			// when open() returns, and a non-blocking open() returns before the user closes the
			// dialog.
			contexts.suppressContextsForModalDialog();
		}
		// Activated for non-blocking dialogs too; for those only close() turns the context off
		// again.
		contexts.activateContext(ERROR_DIALOG_CONTEXT);
		try {
			return dialog.open();
		} finally {
			if (blocking) {
				// close() did it already; a second call would drop it from an outer error dialog's suppressed contexts
				if (contexts.isActive(ERROR_DIALOG_CONTEXT)) {
					contexts.deactivateContext(ERROR_DIALOG_CONTEXT);
				}
				// Pops the set pushed above, so nested blocking dialogs each restore their own
				// contexts.
				contexts.unsuppressContextsForModalDialog();
			}
		}
	}

	@Override
	public boolean close() {
		// This is the only place where a non-blocking dialog's context is turned off.
		McContextService.getInstance().deactivateContext(ERROR_DIALOG_CONTEXT);
		return super.close();
	}

	private static MiText displayMessage(final Throwable error) {
		if (error instanceof MiErrorInformation) {
			return ((MiErrorInformation) error).getDisplayMessage();
		}
		return com.zalralix.util.McText.text(describe(error));
	}

	private static String describe(final Throwable error) {
		return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
	}

	private static String stackTrace(final Throwable cause) {
		final StringWriter writer = new StringWriter();
		cause.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(this.title);
	}

	@Override
	protected Image getImage() {
		return getErrorImage();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		createMessageArea(parent);
		if (this.messageId.isDefined()) {
			final Label idLabel = new Label(parent, SWT.NONE);
			idLabel.setText(McUITexts.errorDialogMessageId(this.messageId.get()).asString());
			// A span of two puts the line across both the icon column and the message column.
			idLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		}
		if (this.details.isDefined()) {
			final Text detailsText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			detailsText.setText(this.details.get());
			final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			// Ten text lines tall, and as wide as the JFace minimum message area.
			data.heightHint = detailsText.getLineHeight() * 10;
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			detailsText.setLayoutData(data);
		}
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, McUITexts.dialogOkButtonLabel().asString(), true);
		if (this.restartCallback.isDefined()) {
			createButton(parent, RESTART_ID, McUITexts.errorDialogRestartButtonLabel().asString(), false);
		}
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// The return code is set before closing so that open() returns the pressed button. The
		// restart callback runs only after the dialog has closed, still inside the button event.
		setReturnCode(buttonId);
		close();
		if (buttonId == RESTART_ID && this.restartCallback.isDefined()) {
			this.restartCallback.get().restart();
		}
	}
}
