package com.zalralix.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A modal dialog whose setVisibleShowing reports, by MJDialogForciblyClosed, when the dialog was
 * closed by the program (e.g. at logout) rather than by the user.
 */
public class MJDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The dialog was closed by the program, not answered by the user. */
	public static class MJDialogForciblyClosed extends Exception {
		private static final long serialVersionUID = 1L;

		public MJDialogForciblyClosed() {
			super("Dialog closed");
		}
	}

	private volatile boolean closing;
	private volatile boolean forciblyClosed;

	public MJDialog(final MINonNullFrameReference owner) {
		super(owner.get(), true);
		init();
	}

	public MJDialog(final MINonNullDialogReference owner) {
		super(owner.get(), true);
		init();
	}

	private void init() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(getOwner());
		// the user's close box is the user's answer
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				markClosing();
			}
		});
		MJDialogUtil.register(this);
	}

	/** Marks the coming close as the user's (or the dialog's own) answer. */
	void markClosing() {
		this.closing = true;
	}

	/** Shows the dialog and waits until it is closed. */
	public void setVisibleShowing() throws MJDialogForciblyClosed {
		this.closing = false;
		this.forciblyClosed = false;
		setVisible(true);
		if (this.forciblyClosed) {
			throw new MJDialogForciblyClosed();
		}
	}

	@Override
	public void dispose() {
		if (!this.closing) {
			this.forciblyClosed = true;
		}
		MJDialogUtil.unregister(this);
		super.dispose();
	}
}
