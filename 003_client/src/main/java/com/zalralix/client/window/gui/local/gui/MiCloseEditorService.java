package com.zalralix.client.window.gui.local.gui;

import org.eclipse.ui.IWorkbenchPart;

/**
 * A window service that decides whether a part of the window may close. Without a predicate
 * every part may close.
 */
public interface MiCloseEditorService {

	interface MiClosePredicate {
		boolean isAllowedToClose(IWorkbenchPart part);
	}

	void setPredicate(MiClosePredicate predicate);

	/**
	 * Drops the predicate, so every part may close again.
	 */
	void clear();

	boolean isAllowedToClose(IWorkbenchPart part);
}
