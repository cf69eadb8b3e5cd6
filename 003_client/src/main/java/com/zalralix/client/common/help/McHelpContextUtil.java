/*
 * Static helpers that find the Eclipse help view on the active workbench page. Each method walks
 * from the workbench to the active window and then the active page. It stops quietly at the first
 * missing link or when the workbench is not running, then scans the page's view references for
 * HELP_VIEW_ID.
 */
package com.zalralix.client.common.help;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class McHelpContextUtil {
	public static final String HELP_VIEW_ID = "org.eclipse.help.ui.HelpView"; //$NON-NLS-1$

	public static boolean isHelpViewVisible() {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench != null) {
				final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow != null) {
					final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						final IViewReference[] views = activePage.getViewReferences();
						for (final IViewReference view : views) {
							// A help view counts as visible in any state except minimized, and the
							// first such reference returns true.
							if (view.getId().equals(HELP_VIEW_ID) && activePage.getPartState(view) != IWorkbenchPage.STATE_MINIMIZED)
							{
								return true;
							}
						}

					}
				}
			}
		}
		return false;
	}

	public static void activateHelpView() {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench != null) {
				final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow != null) {
					final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						final IViewReference[] views = activePage.getViewReferences();
						for (final IViewReference view : views) {
							if (view.getId().equals(HELP_VIEW_ID)) {
								// getPart(false) returns the part without restoring it, and each
								// matching reference is activated in turn.
								final IWorkbenchPart helpPart = view.getPart(false);
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(helpPart);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Registering the listener lets selection changes in the provider reach the help view.
	 */
	public static void addHelpViewAsSelectionListener(ISelectionProvider selectionProvider) {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench != null) {
				final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow != null) {
					final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						final IViewReference[] views = activePage.getViewReferences();
						for (final IViewReference view : views) {
							if (view.getId().equals(HELP_VIEW_ID)) {
								// Because the view is not restored here, the listener is added
								// only if the help part already exists and adapts to
								// ISelectionChangedListener; otherwise the provider is left
								// unchanged.
								final IWorkbenchPart helpPart = view.getPart(false);
								if (helpPart != null) {
									final ISelectionChangedListener listener = helpPart.getAdapter(ISelectionChangedListener.class);
									if (listener != null) {
										selectionProvider.addSelectionChangedListener(listener);
									}
								}
							}
						}

					}
				}
			}
		}
	}
}
