/*
 * Builds a panel with a localized heading saying the report cannot be opened, above a scrollable
 * table of unknown field names. The panel holds no list itself, so callers fill the table through
 * getUnknownFieldsTable after construction.
 */
package com.zalralix.client.report.alerts;

import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The message shown when a report cannot be opened because it uses unknown fields.
 */
public class MJOpenFailedMessage extends JPanel {
	private static final long serialVersionUID = 1L;

	private final MJUnknownFieldsTable unknownFieldsTable = new MJUnknownFieldsTable();

	public MJOpenFailedMessage() {
		super(new BorderLayout(0, 6));
		final MText mtext = MTextFactory.getLocalizingMTextForErrorHandling();
		add(new JLabel(mtext.CannotOpenReport("")), BorderLayout.NORTH);
		final JScrollPane scroll = new JScrollPane(unknownFieldsTable);
		// The fixed preferred size keeps the message small however many fields the table holds,
		// and longer lists scroll.
		scroll.setPreferredSize(new Dimension(300, 120));
		add(scroll, BorderLayout.CENTER);
	}

	public MJUnknownFieldsTable getUnknownFieldsTable() {
		return unknownFieldsTable;
	}
}
