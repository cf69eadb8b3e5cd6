/*
 * Contract for a pane's GUI as the workspace uses it, plus a context-menu callback.
 */
package com.zalralix.client.pane.gui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;

public interface MiPaneGui4Workspace extends IAdaptable {

	Composite getGui();

	void updateDirtyState();

	void suspend();

	public interface MiCallback {
		void updateContextMenu();

	}

}
