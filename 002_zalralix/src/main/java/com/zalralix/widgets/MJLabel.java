/*
 * A JLabel whose two constructors pass straight through to JLabel.
 */
package com.zalralix.widgets;

import javax.swing.JLabel;

public class MJLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public MJLabel() {
		super();
	}

	public MJLabel(String text) {
		super(text);
	}
}
