/*
 * Builds and shows a dialog for an unexpected or external failure and lets the user mail a report.
 * showInternalErrorDialog creates an MJInternalErrorReport, picks the dialog's owner from the
 * component reference, and shows the dialog on the Swing event thread. A caller that is not on
 * that thread is blocked on a two-party barrier until the dialog code finishes. initInternalError
 * writes the report to the user's home directory, fills the dialog's texts and wires the send and
 * exit buttons. sendEMail copies the report to the clipboard and opens a mailto draft whose body
 * tells the user to paste it.
 */
package com.zalralix.client.internalerror;

import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.client.MDialogEnvironment;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.javabeans.sirius.internalerror.JInternalError;
import com.zalralix.util.MDesktop;
import com.zalralix.util.MDesktopFactory;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MINonNullAppletReference;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MINonNullDialogReference;
import com.zalralix.util.MINonNullFrameReference;
import com.zalralix.util.MINonNullWindowReference;
import com.zalralix.util.MJDialog;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJOptionPane;
import com.zalralix.util.MPlatform;
import com.zalralix.util.MThisPlatform;
import com.zalralix.util.MURLUtil;
import com.zalralix.util.MUncheckedExternalError;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import javax.annotation.Nonnull;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class MJInternalError extends JInternalError {

	/**
	 * Opens a mail draft with the error report description; the report itself is put on the clipboard.
	 */
	private static void sendEMail(@Nonnull MINonNullComponentReference<?> ownerRef, final MJInternalErrorReport reportParam) {
		final MPlatform platform = MThisPlatform.getThisPlatform();
		final MText text = MTextFactory.getLocalizingMTextForErrorHandling();

		// The clipboard is filled before the draft opens because the mail body only tells the user
		// to paste the log; the full report never goes into the URL.
		MJGuiUtils.copyToClipBoard(reportParam.toString());

		String message = //
				text.FillOutErrorReportDesc() + "\n\n";
		message += "1. " + text.StepPasteProgramLogDesc() + "\n";
		message += "2. " + text.StepDescribeActionsDesc() + "\n";
		message += "3. " + text.StepSendThisEMailDesc() + "\n\n";
		message += "--- " + text.HeaderDescribeActionsDesc() + " ---\n";
		message += text.StartOfDescribeActionsDesc() + "\n\n\n";
		message += "--- " + text.HeaderPasteProgramLogDesc() + " ---\n";
		message += text.ClipboardContainsProgramLogDesc() + " ";
		// Paste instructions depend on the platform: macOS gets the Mac wording, and every other
		// platform gets the Windows wording.
		message += platform.isMacOSX() //
				? text.DetailsPasteMacDesc(text.PasteMenu())
				: text.DetailsPasteWinDesc(text.PasteMenu());
		message += "\n\n";

		try {
			// Subject and body are URL-encoded so spaces, newlines and symbols survive inside the
			// mailto query.
			String subject = MURLUtil.URLEncodeString("Zalralix Java client error:" + reportParam.getShortDescription());
			String body = MURLUtil.URLEncodeString(message);
			String command = "mailto:?subject=" + subject + "&body=" + body;
			// Windows passes the URL to the url.dll protocol handler, macOS to the open command
			// and Linux to the desktop helper. If that helper is null, nothing opens and no
			// message is shown.
			if (platform.isWindows()) {
				Runtime.getRuntime().exec("rundll32.exe url.dll,FileProtocolHandler " + command);
			} else if (platform.isMacOSX()) {
				Runtime.getRuntime().exec("open " + command);
			} else if (platform.isLinux()) {
				final MDesktop desktop = MDesktopFactory.getDesktop();
				if (desktop != null) {
					desktop.openURL(new URL(command));
				}
			} else {
				MJOptionPane.showMessageDialog(ownerRef, "This platform not supported", "Could not open E-Mail", JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			MJOptionPane.showMessageDialog(ownerRef, e.getMessage(), "Could not open E-Mail", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void initInternalError(String title, final MJInternalErrorReport reportParam) {
		setTitle(title);
		// A failed write does not stop the dialog; it only hides the log-path label below.
		boolean fileWrittenSuccessfully = true;
		try {
			reportParam.writeToUserHomeDirectory();
		} catch (IOException e) {
			fileWrittenSuccessfully = false;
		}
		// The text area shows the description, then a newline, then the full report text.
		getErrorDescription().setText(reportParam.getDescription() + '\n' + reportParam.toString());

		MText localizedText = MTextFactory.getLocalizingMTextForErrorHandling();

		getDebugLogFilePath().setVisible(fileWrittenSuccessfully);
		if (fileWrittenSuccessfully) {
			// The folder and file name are joined with the platform's file separator, so the label
			// names the exact file that was written.
			getDebugLogFilePath().setText(localizedText.ErrorReportDesc() + ": " +
					"'" + reportParam.getLogFileFolderPath() + System.getProperty("file.separator") + reportParam.getLogFileName() + "'");
		}

		JButton btn = getSendErrorReportButton();
		btn.setText(localizedText.SendErrorReportButton());
		// The listener keeps the report, so each click on send copies and mails the same report
		// again.
		btn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MJInternalError.sendEMail(MJDialogUtil.createDialogReference(MJInternalError.this), reportParam);
			}
		});

		final JButton exitBtn = getExitButton();
		exitBtn.setText(localizedText.ExitMenu());
		exitBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				Container tmpParent;
				// find the enclosing dialog
				for (tmpParent = exitBtn.getParent(); tmpParent != null; tmpParent = tmpParent.getParent()) {
					if (tmpParent instanceof JDialog) {
						break;
					}
				}
				if (tmpParent != null && tmpParent instanceof JDialog) {
					JDialog parent = (JDialog)tmpParent;
					// Closing goes through MJDialogUtil's closing helpers, hiding the dialog
					// before disposing of it.
					MJDialogUtil.setVisibleClosing(parent);
					MJDialogUtil.disposeClosing(parent);
				}
			}
		});
	}

	/**
	 * Frame and dialog owners get separate constructors, but both set up the same content.
	 */
	public MJInternalError(@Nonnull MINonNullFrameReference owner, String title, final MJInternalErrorReport errorReportParam) {
		super(owner);
		initInternalError(title, errorReportParam);
	}

	public MJInternalError(@Nonnull MINonNullDialogReference owner, String title, final MJInternalErrorReport errorReportParam) {
		super(owner);
		initInternalError(title, errorReportParam);
	}

	public static void showInternalErrorDialog(
			@Nonnull final MINonNullComponentReference<?> owner,
			final String status,
			final Throwable error,
			final MDialogEnvironment environment,
			final String sessionLogId,
			final MDialogAPIVersionInfo versionInfo) {
		// A barrier is needed only off the EDT: the caller and the dialog code each await it, so
		// the caller stays blocked until the dialog code is done.
		final CyclicBarrier barrier = SwingUtilities.isEventDispatchThread() ? null : new CyclicBarrier(2);

		Runnable code = new Runnable() {
			@Override
			public void run() {
				// Both the checked and the unchecked external error types count as External;
				// anything else, including a null error, is Internal.
				final String errorType = (error instanceof MExternalError || error instanceof MUncheckedExternalError) ? "External" : "Internal";
				final MJInternalErrorReport errorReport = new MJInternalErrorReport(status, error, errorType, environment, sessionLogId, versionInfo);

				// doToRoot picks the owner: a frame or dialog owns the error dialog directly,
				// while applets, windows and other components fall back to their root frame.
				final MJDialog dialog = owner.doToRoot(new MINonNullComponentReference.MJDoToRoot<MJDialog>() {
					@Override
					public MJDialog doToApplet(@Nonnull MINonNullAppletReference comp) {
						return new MJInternalError(comp.getRootFrame(), "Zalralix Error (" + errorType + ")", errorReport);
					}

					@Override
					public MJDialog doToWindow(@Nonnull MINonNullWindowReference comp) {
						return new MJInternalError(comp.getRootFrame(), "Zalralix Error (" + errorType + ")", errorReport);
					}

					@Override
					public MJDialog doToFrame(@Nonnull MINonNullFrameReference comp) {
						// the parent is this frame
						return new MJInternalError(comp, "Zalralix Error (" + errorType + ")", errorReport);
					}

					@Override
					public MJDialog doToDialog(@Nonnull MINonNullDialogReference comp) {
						// the parent is this dialog
						return new MJInternalError(comp, "Zalralix Error (" + errorType + ")", errorReport);
					}

					@Override
					public MJDialog doToEverythingElse(Component comp, @Nonnull MINonNullFrameReference rootFrame) {
						return new MJInternalError(rootFrame, "Zalralix Error (" + errorType + ")", errorReport);
					}

				});

				dialog.pack();
				try {
					dialog.setVisibleShowing();
				} catch (MJDialog.MJDialogForciblyClosed e) {
					return;
				} finally {
					if (barrier != null) {
						// On the EDT side, interruption or a broken barrier is ignored and the
						// dialog code simply ends.
						try {
							barrier.await();
						} catch (InterruptedException e) {
						} catch (BrokenBarrierException e) {
						}
					}
				}
			}
		};

		// On the EDT the code runs inline and the barrier is null; elsewhere it is queued and this
		// thread waits on the barrier.
		if (SwingUtilities.isEventDispatchThread()) {
			code.run();
		} else {
			SwingUtilities.invokeLater(code);
			try {
				barrier.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can tell the wait was cut short.
				Thread.currentThread().interrupt();
			} catch (BrokenBarrierException e) {
			}
		}
	}

	public static void sendInternalErrorReport(@Nonnull MINonNullComponentReference<?> owner, String status, final Throwable error, final MDialogEnvironment environment, final String sessionLogId, final MDialogAPIVersionInfo versionInfo) {
		// Only MExternalError counts as External here. The report goes straight to a mail draft
		// without showing the dialog.
		String errorType = (error instanceof MExternalError) ? "External" : "Internal";
		final MJInternalErrorReport errorReport = new MJInternalErrorReport(status, error, errorType, environment, sessionLogId, versionInfo);
		MJInternalError.sendEMail(owner, errorReport);
	}

}
