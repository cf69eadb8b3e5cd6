package com.zalralix.client.util.waitdialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MInternalError;

/**
 * Runs work that may take long (a server call) while the GUI stays painted: off the event
 * dispatch thread, with a modal wait dialog that shows when the work lasts longer than the set
 * delay.
 */
public final class MWaitDialogUtil {
	private MWaitDialogUtil() {
	}

	/** Work that throws at most the two exception types. */
	public interface MWaitRunnable<V, E1 extends Exception, E2 extends Exception> {
		V run() throws E1, E2;
	}

	/** The wait dialog's message and after how many ms it shows. */
	public static class MWaitForSetup {
		public static final MWaitForSetup DEFAULT = new MWaitForSetup("Waiting for data from the server", 2000);

		private final String message;
		private final int delayMillis;

		public MWaitForSetup(final String message, final int delayMillis) {
			this.message = message;
			this.delayMillis = delayMillis;
		}

		public String getMessage() {
			return this.message;
		}

		public int getDelayMillis() {
			return this.delayMillis;
		}
	}

	/**
	 * Runs runnable and returns its result or throws its exception. onCallingThread runs it right
	 * here, without a dialog; otherwise it runs on a worker thread while the caller, on the event
	 * dispatch thread, keeps handling events, and a wait dialog shows after the set delay.
	 */
	public static <V, E1 extends Exception, E2 extends Exception> V waitFor(final MINonNullComponentReference<?> owner, final MWaitRunnable<V, E1, E2> runnable,
			final Class<E1> e1, final Class<E2> e2, final boolean onCallingThread, final MWaitForSetup setup) throws E1, E2 {
		if (runnable == null) {
			return null;
		}
		if (onCallingThread) {
			return runnable.run();
		}
		final MWaitForSetup s = setup != null ? setup : MWaitForSetup.DEFAULT;
		final AtomicReference<V> result = new AtomicReference<>();
		final AtomicReference<Throwable> failure = new AtomicReference<>();
		final java.awt.Component c = owner.get();
		final JDialog dialog = c instanceof Dialog ? new JDialog((Dialog) c, true) : new JDialog(c instanceof Frame ? (Frame) c : null, true);
		dialog.setUndecorated(true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final JLabel label = new JLabel(s.getMessage());
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		dialog.getContentPane().add(label, BorderLayout.CENTER);
		dialog.getContentPane().add(bar, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(c);
		final Object lock = new Object();
		final boolean[] done = { false };
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final Thread worker = new Thread(() -> {
			try {
				result.set(runnable.run());
			} catch (final Throwable t) {
				failure.set(t);
			} finally {
				synchronized (lock) {
					done[0] = true;
				}
				javax.swing.SwingUtilities.invokeLater(dialog::dispose);
				loop.exit();
			}
		}, "wait-for");
		worker.start();
		final Timer timer = new Timer(Math.max(1, s.getDelayMillis()), ev -> {
			synchronized (lock) {
				if (done[0]) {
					return;
				}
			}
			dialog.setVisible(true);
		});
		timer.setRepeats(false);
		timer.start();
		if (SwingUtilities.isEventDispatchThread()) {
			loop.enter();
		} else {
			try {
				worker.join();
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		timer.stop();
		dialog.dispose();
		final Throwable t = failure.get();
		if (t != null) {
			if (e1.isInstance(t)) {
				throw e1.cast(t);
			}
			if (e2.isInstance(t)) {
				throw e2.cast(t);
			}
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new MInternalError(t);
		}
		return result.get();
	}
}
