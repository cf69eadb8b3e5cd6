/*
 * Shows a fixed licence list in a read-only scrolling text area inside a message dialog. The
 * dialog is modal, so the constructor returns only after the user closes it.
 */
package com.zalralix.widgets;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;

/** Shows the libraries the client is built on and their licences. */
public class MJLicensesDialog {
	/**
	 * One line per library, each as name, then a dash, then its licence.
	 */
	private static final String LICENSES = "Apache Axis 1.4 - Apache License 2.0\n" + "Apache Commons Lang, IO, Logging, Discovery - Apache License 2.0\n"
			+ "WSDL4J - Common Public License 1.0\n" + "CUP Parser Generator runtime - CUP licence (BSD-style)\n" + "Java Native Access (JNA) - Apache License 2.0 / LGPL 2.1\n"
			+ "JSR 305 annotations - BSD 3-Clause\n" + "SLF4J - MIT License\n" + "JAXB - Eclipse Distribution License 1.0\n";

	public MJLicensesDialog(final MINonNullComponentReference<?> owner, final Image image, final MText text) {
		// The 10 rows and 60 columns set the preferred size; longer text scrolls inside the pane.
		final JTextArea area = new JTextArea(LICENSES, 10, 60);
		area.setEditable(false);
		// The owner reference supplies the parent component that the dialog is placed over.
		JOptionPane.showMessageDialog(owner.get(), new JScrollPane(area), text.LicensesButton(), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(image));
	}
}
