/*
 * rt_assert turns a false condition into MInternalError. The analyzer log methods mark direction
 * with <- for requests and -> for replies, and they write to System.err only while the analyzer
 * log is on.
 */
package com.zalralix.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import javax.swing.SwingUtilities;

/** Debug helpers: assertions, the Java analyzer log, thread sampling. */
public final class MDebugUtils {
	/** Where server calls are echoed when full debug logging is off: nowhere. */
	public static final OutputStream ServerCallDebugOutputStream = OutputStream.nullOutputStream();

	/**
	 * Together with the synchronized start and stop, this keeps at most one sampler running.
	 */
	private static volatile Thread sampler;

	private MDebugUtils() {
	}

	public static void rt_assert(final boolean condition) {
		if (!condition) {
			throw new MInternalError("Assertion failed");
		}
	}

	public static boolean isOnEDT() {
		return SwingUtilities.isEventDispatchThread();
	}

	public static void printRequestToJavaAnalyzerLog(final String msg) {
		if (MLogger.isLogging("analyzer")) {
			System.err.println("Java analyzer <- " + msg);
		}
	}

	public static void printReplyToJavaAnalyzerLog(final String msg) {
		if (MLogger.isLogging("analyzer")) {
			System.err.println("Java analyzer -> " + msg);
		}
	}

	/** Prints the stacks of all threads to out every second until stopSampling. */
	public static synchronized void startSampling(final PrintStream out) {
		// Stopping first means a second start replaces the old sampler instead of running two.
		stopSampling();
		final Thread t = new Thread(() -> {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					// The first sample comes a second after start. An interrupt during the sleep
					// ends the loop through the catch, and an interrupt at any other time ends it
					// at the while test.
					Thread.sleep(1000);
					out.println("--- sample " + System.currentTimeMillis());
					for (final Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
						out.println(e.getKey().getName());
						for (final StackTraceElement s : e.getValue()) {
							out.println("\tat " + s);
						}
					}
					out.flush();
				}
			} catch (final InterruptedException e) {
				// stopped
			}
		}, "sampler");
		// As a daemon, a sampler that is never stopped does not keep the JVM alive.
		t.setDaemon(true);
		sampler = t;
		t.start();
	}

	public static synchronized void stopSampling() {
		if (sampler != null) {
			sampler.interrupt();
			sampler = null;
		}
	}
}
