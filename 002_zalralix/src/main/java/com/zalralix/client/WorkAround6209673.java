package com.zalralix.client;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager for runtimes before Java 6 (bug 6209673): repaints asked for off the event
 * dispatch thread are passed to it.
 */
public class WorkAround6209673 extends RepaintManager {
	@Override
	public void addDirtyRegion(final JComponent c, final int x, final int y, final int w, final int h) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.addDirtyRegion(c, x, y, w, h);
		} else {
			SwingUtilities.invokeLater(() -> super.addDirtyRegion(c, x, y, w, h));
		}
	}
}
