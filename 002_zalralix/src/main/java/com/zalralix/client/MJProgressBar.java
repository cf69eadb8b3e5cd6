/*
 * Shows progress in a small owned window. setUp, update and close each queue their work on the
 * Swing event thread, so calls from any thread take effect in the order they were made.
 */
package com.zalralix.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;

/** A small window with a progress bar over the owner, for work that reports its steps. */
public class MJProgressBar {
	private final MText text;
	private final MINonNullComponentReference<?> owner;
	/**
	 * Touched only on the event thread; null before setUp's queued work runs and again after
	 * close.
	 */
	private JDialog dialog;
	private JProgressBar bar;

	public MJProgressBar(final MText text, final MINonNullComponentReference<?> owner) {
		this.text = text;
		this.owner = owner;
	}

	/** Shows the bar, running from min to max. */
	public void setUp(final int min, final int max) {
		SwingUtilities.invokeLater(() -> {
			final Component c = this.owner.get();
			// The owner may be a window itself or a component inside one.
			final Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
			this.dialog = new JDialog(w, this.text.RefreshingDialogsAfterErrors());
			this.bar = new JProgressBar(min, max);
			this.bar.setStringPainted(true);
			this.dialog.getContentPane().add(this.bar, BorderLayout.CENTER);
			this.dialog.pack();
			this.dialog.setLocationRelativeTo(w);
			// Stays hidden when the range is empty; for example, setUp(0, 0) builds the window
			// without showing it.
			this.dialog.setVisible(max > min);
		});
	}

	public void update(final int value) {
		SwingUtilities.invokeLater(() -> {
			// Updates made before any setUp are ignored.
			if (this.bar != null) {
				this.bar.setValue(value);
			}
		});
	}

	public void close() {
		SwingUtilities.invokeLater(() -> {
			if (this.dialog != null) {
				this.dialog.dispose();
				// Cleared so that a second close does nothing; the bar keeps its reference.
				this.dialog = null;
			}
		});
	}
}
