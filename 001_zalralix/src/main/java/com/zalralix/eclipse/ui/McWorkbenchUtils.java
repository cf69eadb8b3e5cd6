/*
 * Walks from the running workbench to its active window, page, part, editor or part site. It gives
 * none at the first missing step instead of null, and while no workbench runs, every result is
 * none.
 */
package com.zalralix.eclipse.ui;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.operations.IWorkbenchOperationSupport;

/**
 * Null-safe access to the active parts of the running workbench.
 */
public final class McWorkbenchUtils {

	private McWorkbenchUtils() {
	}

	public static MiOpt<IWorkbenchWindow> getActiveWorkbenchWindow() {
		// PlatformUI.getWorkbench throws when no workbench has been created, so the running check
		// comes first.
		if (!PlatformUI.isWorkbenchRunning()) {
			return McOpt.none();
		}
		return McOpt.opt(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public static MiOpt<IWorkbenchPage> getActivePage() {
		final MiOpt<IWorkbenchWindow> window = getActiveWorkbenchWindow();
		return window.isDefined() ? McOpt.opt(window.get().getActivePage()) : McOpt.<IWorkbenchPage> none();
	}

	public static MiOpt<IEditorPart> getActiveEditor() {
		final MiOpt<IWorkbenchPage> page = getActivePage();
		return page.isDefined() ? McOpt.opt(page.get().getActiveEditor()) : McOpt.<IEditorPart> none();
	}

	public static MiOpt<IWorkbenchPart> getActivePart() {
		final MiOpt<IWorkbenchPage> page = getActivePage();
		return page.isDefined() ? McOpt.opt(page.get().getActivePart()) : McOpt.<IWorkbenchPart> none();
	}

	/**
	 * This goes through the active part rather than the active editor, so when a view is active,
	 * the view's site is returned.
	 */
	public static MiOpt<IWorkbenchPartSite> getActivePartSite() {
		final MiOpt<IWorkbenchPart> part = getActivePart();
		return part.isDefined() ? McOpt.opt(part.get().getSite()) : McOpt.<IWorkbenchPartSite> none();
	}

	public static MiOpt<IWorkbenchOperationSupport> getOperationSupport() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return McOpt.none();
		}
		return McOpt.opt(PlatformUI.getWorkbench().getOperationSupport());
	}
}
