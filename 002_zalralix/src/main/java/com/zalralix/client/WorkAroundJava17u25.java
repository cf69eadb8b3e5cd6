package com.zalralix.client;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.util.MJEventUtil;

/**
 * Work-arounds for Java runtimes whose event queue loses track of the application context
 * (7u25): GUI work from an event goes through the event dispatch thread, and focus lookups that
 * fail give null instead of an exception.
 */
public final class WorkAroundJava17u25 {
	private static volatile MZalralixIni zalralixIni;

	private WorkAroundJava17u25() {
	}

	/** Keeps the server's settings, read by the GUI work-arounds. */
	public static void pickUpZalralixIni(final MZalralixIni ini) {
		zalralixIni = ini;
	}

	public static MZalralixIni getZalralixIni() {
		return zalralixIni;
	}

	/** Runs r for an event of source on the event dispatch thread. */
	public static void workAroundJAva17u25EventQueueBug(final Object source, final Runnable r) {
		MJEventUtil.invokeOnEDT(r);
	}

	public static KeyboardFocusManager getKeyboardFocusManager() {
		try {
			return KeyboardFocusManager.getCurrentKeyboardFocusManager();
		} catch (final RuntimeException e) {
			return null;
		}
	}

	public static Window getActiveWindow(final KeyboardFocusManager kfm) {
		return kfm == null ? null : kfm.getActiveWindow();
	}
}
