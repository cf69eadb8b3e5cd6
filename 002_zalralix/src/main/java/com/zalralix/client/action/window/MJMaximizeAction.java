/*
 * Maximizes the active frame in both directions, or returns it to normal size when both maximize
 * bits are already set, so a frame maximized in only one direction is maximized fully.
 */
package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJMaximizeAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJMaximizeAction() {
		super(null, "Maximize");
	}

	@Override
	void perform(Frame activeFrame) {
		// Toggles between maximized and normal size.
		if ((activeFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
			// NORMAL replaces the whole extended state, so any other state bits are cleared as
			// well.
			activeFrame.setExtendedState(Frame.NORMAL);
		} else {
			activeFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
		}
	}
}
