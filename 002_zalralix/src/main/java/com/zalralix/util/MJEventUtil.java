package com.zalralix.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/** Running code on the event dispatch thread. */
public final class MJEventUtil {
	private MJEventUtil() {
	}

	/** Runs r now when on the event dispatch thread, else queues it there. */
	public static void invokeOnEDT(final Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/** Queues r after the events already queued. */
	public static void invokeWhenIdle(final Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Queues r behind the events already queued and behind those they queue in turn. */
	public static void invokeLastWhenIdle(final Runnable r) {
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(r));
	}

	/** As invokeLastWhenIdle, waiting until r has run (on the event dispatch thread: runs it now). */
	public static void invokeLastWhenIdleAndWait(final Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(() -> {
			});
			SwingUtilities.invokeAndWait(r);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final InvocationTargetException e) {
			throw new MInternalError(e.getCause());
		}
	}
}
