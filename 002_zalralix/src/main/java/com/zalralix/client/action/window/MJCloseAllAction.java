/*
 * Closes every visible frame by dispatching WINDOW_CLOSING to it, so each frame's own close
 * handling runs instead of a direct dispose.
 */
package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJCloseAllAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJCloseAllAction() {
		super("CloseAllMenu", "Close All");
	}

	@Override
	void perform(Frame activeFrame) {
		for (final Frame f : visibleFrames()) {
			f.dispatchEvent(new java.awt.event.WindowEvent(f, java.awt.event.WindowEvent.WINDOW_CLOSING));
		}
	}
}
