/*
 * A JPanel set non-opaque in both constructors, so its parent's background shows through.
 */
package com.zalralix.widgets;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MJPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public MJPanel() {
		super();
		setOpaque(false);
	}

	public MJPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
