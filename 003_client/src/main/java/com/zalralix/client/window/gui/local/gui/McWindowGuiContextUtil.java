package com.zalralix.client.window.gui.local.gui;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the Eclipse context of a client window.
 */
public final class McWindowGuiContextUtil {

	private McWindowGuiContextUtil() {}

	/**
	 * Makes the context of the active window the active branch, so handlers and services look up
	 * their variables in the window that has just opened. Does nothing without an active window.
	 */
	public static void registerActiveWindow() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			final IEclipseContext context = window.getService(IEclipseContext.class);
			if (context != null) {
				context.activateBranch();
			}
		}
	}
}
