/*
 * Brings every visible frame out of the iconified state and raises it, then raises the active
 * frame last so that it ends on top.
 */
package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJBringAllToFrontAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJBringAllToFrontAction() {
		super(null, "Bring All To Front");
	}

	@Override
	void perform(Frame activeFrame) {
		for (final Frame f : visibleFrames()) {
			if ((f.getExtendedState() & Frame.ICONIFIED) != 0) {
				// Only the ICONIFIED bit is cleared, so a frame that was maximized before comes
				// back maximized.
				f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
			}
			f.toFront();
		}
		activeFrame.toFront();
	}
}
