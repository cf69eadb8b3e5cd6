/*
 * Builds an undecorated window with a title on top, a status line in the middle and a running
 * indeterminate progress bar below, centred on the screen.
 */
package com.zalralix.widgets;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The window shown while the client starts and logs in. */
public class MJSplashScreen extends JWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space so the status row keeps its height before the first setStatus call.
	 */
	private final JLabel status = new JLabel(" ", SwingConstants.CENTER);

	public MJSplashScreen(final String title) {
		final JLabel label = new JLabel(title, SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(20, 40, 10, 40));
		final JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(this.status, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		// pack must come first, because centring uses the window's size.
		pack();
		setLocationRelativeTo(null);
	}

	/** Shows what the client is doing. */
	public void setStatus(final String text) {
		this.status.setText(text);
	}
}
