/*
 * Client-facing view of a window's state. It is observable and adaptable, gives access to the
 * GUI-facing view, and lets the client close the active workspace or the whole window.
 */
package com.zalralix.client.window.state;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.util.MiWrap;
import com.zalralix.util.listener.MiObserved;

import org.eclipse.core.runtime.IAdaptable;

public interface MiWindowState4Client extends MiObserved, IAdaptable {
	/**
	 * The callback the client passes to the window state factory when the state is created.
	 */
	public interface MiCallback {
		void requestFocus(MiFocusReconciler focusReconciler);
		MiClientLink getLink(MiWindowLink windowLink);
	}
	public MiWrap<MiWindowState4Gui> getWindowState4Gui();

	public void closeActiveWorkspace();

	boolean isDirty();

	void close();
}
