/*
 * Builds the widgets of a modal internal-error dialog and hands them out through getters, so
 * whoever holds the dialog supplies the text, the path and the button actions. Both constructors
 * take a non-null owner and call build after the MJDialog setup, so the dialog is registered and
 * placed relative to its owner before any content exists.
 */
package com.zalralix.javabeans.sirius.internalerror;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.zalralix.util.MINonNullDialogReference;
import com.zalralix.util.MINonNullFrameReference;
import com.zalralix.util.MJDialog;

/** The layout of the error dialog: the description, the log file, and the send and exit buttons. */
public class JInternalError extends MJDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Twenty rows by eighty columns set the preferred size of the scrolled description area.
	 */
	private final JTextArea errorDescription = new JTextArea(20, 80);
	private final JLabel debugLogFilePath = new JLabel();
	private final JButton sendErrorReportButton = new JButton();
	private final JButton exitButton = new JButton();

	public JInternalError(final MINonNullFrameReference owner) {
		super(owner);
		build();
	}

	public JInternalError(final MINonNullDialogReference owner) {
		super(owner);
		build();
	}

	private void build() {
		// Read-only, so the text can still be selected and copied but not changed.
		this.errorDescription.setEditable(false);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(this.sendErrorReportButton);
		buttons.add(this.exitButton);
		final JPanel south = new JPanel(new BorderLayout());
		// The empty border keeps the path label off the dialog's edges.
		this.debugLogFilePath.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		south.add(this.debugLogFilePath, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(this.errorDescription), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public JTextArea getErrorDescription() {
		return this.errorDescription;
	}

	public JLabel getDebugLogFilePath() {
		return this.debugLogFilePath;
	}

	public JButton getSendErrorReportButton() {
		return this.sendErrorReportButton;
	}

	public JButton getExitButton() {
		return this.exitButton;
	}
}
