/*
 * Builds only the form: labeled text fields in a two-column grid, a row of five request buttons
 * and a read-only reply area. It attaches no listeners, so other code reads the fields, wires the
 * buttons and writes replies through the getters. The window's close button does nothing by
 * default.
 */
package com.zalralix.client.workspaceclient.implementation.simulatedconnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The form of the simulated connection window: the request fields, one button per request and
 * the list of replies.
 */
public class JSimulatedConnection extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * This field holds the input for the Open request, and the five fields below hold the
	 * preference values for the Update preferences request.
	 */
	private final JTextField openAnalyzerTemplateId = new JTextField(30);
	private final JTextField updatePreferencesDateFormat = new JTextField(12);
	private final JTextField updatePreferencesTimeFormat = new JTextField(12);
	private final JTextField updatePreferencesDecimalSymbol = new JTextField(2);
	private final JTextField updatePreferencesNoOfDecimals = new JTextField(2);
	private final JTextField updatePreferencesThousandSeparator = new JTextField(2);
	private final JButton openButton = new JButton("Open");
	private final JButton updatePreferencesButton = new JButton("Update preferences");
	private final JButton needsSaveButton = new JButton("Needs save");
	private final JButton forcedQuitButton = new JButton("Forced quit");
	private final JButton quitButton = new JButton("Quit");
	private final JTextArea resultsTextArea = new JTextArea(15, 60);

	public JSimulatedConnection() {
		super("Simulated connection");
		// The close button neither hides nor disposes the window unless a window listener added by
		// other code does so.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Zero rows with two columns lets the grid grow one row per label and field pair, which
		// gives six rows here, with gaps of 4 pixels.
		final JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		addField(fields, "Template id", openAnalyzerTemplateId);
		addField(fields, "Date format", updatePreferencesDateFormat);
		addField(fields, "Time format", updatePreferencesTimeFormat);
		addField(fields, "Decimal symbol", updatePreferencesDecimalSymbol);
		addField(fields, "Number of decimals", updatePreferencesNoOfDecimals);
		addField(fields, "Thousand separator", updatePreferencesThousandSeparator);
		final JPanel buttons = new JPanel();
		buttons.add(openButton);
		buttons.add(updatePreferencesButton);
		buttons.add(needsSaveButton);
		buttons.add(forcedQuitButton);
		buttons.add(quitButton);
		// The replies are for display only, and the user cannot edit them.
		resultsTextArea.setEditable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.CENTER);
		// BorderLayout gives any extra height to the center, so the button panel takes the extra
		// space when the window is resized while the fields and replies keep their preferred
		// heights.
		getContentPane().add(new JScrollPane(resultsTextArea), BorderLayout.SOUTH);
	}

	/**
	 * The label is added before the field so that each pair fills one row of the two-column grid.
	 * Swapping the order would put fields in the left column.
	 */
	private static void addField(final JPanel panel, final String label, final JTextField field) {
		panel.add(new JLabel(label));
		panel.add(field);
	}

	public JTextField getOpenAnalyzerTemplateId() {
		return openAnalyzerTemplateId;
	}

	public JTextField getUpdatePreferencesDateFormat() {
		return updatePreferencesDateFormat;
	}

	public JTextField getUpdatePreferencesTimeFormat() {
		return updatePreferencesTimeFormat;
	}

	public JTextField getUpdatePreferencesDecimalSymbol() {
		return updatePreferencesDecimalSymbol;
	}

	public JTextField getUpdatePreferencesNoOfDecimals() {
		return updatePreferencesNoOfDecimals;
	}

	public JTextField getUpdatePreferencesThousandSeparator() {
		return updatePreferencesThousandSeparator;
	}

	public JButton getOpenButton() {
		return openButton;
	}

	public JButton getUpdatePreferencesButton() {
		return updatePreferencesButton;
	}

	public JButton getNeedsSaveButton() {
		return needsSaveButton;
	}

	public JButton getForcedQuitButton() {
		return forcedQuitButton;
	}

	public JButton getQuitButton() {
		return quitButton;
	}

	/**
	 * Handing out the area lets the code that handles the buttons append each reply here.
	 */
	public JTextArea getResultsTextArea() {
		return resultsTextArea;
	}
}
