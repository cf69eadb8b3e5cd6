package com.zalralix.resourcemanager.initializers;

import org.eclipse.swt.widgets.Widget;

/**
 * Builds a piece of GUI for the allocation service: first its root, then the rest inside it.
 */
public abstract class McGuiInitializer<R> {

	public abstract R createRoot();

	/**
	 * Fills the root; nothing by default.
	 */
	public void createRest(final R root) {
	}

	/**
	 * The number of operating system handles the GUI will take, roughly.
	 */
	public abstract int getEstimatedSize();

	/**
	 * Frees the GUI; disposes a widget root.
	 */
	public void release(final R root) {
		if (root instanceof Widget && !((Widget) root).isDisposed()) {
			((Widget) root).dispose();
		}
	}
}
