package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJCascadeAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJCascadeAction() {
		super(null, "Cascade");
	}

	@Override
	void perform(Frame activeFrame) {
		// Frames are stacked 24 pixels apart, starting at the top left of the active frame's screen.
		final java.awt.Rectangle screen = activeFrame.getGraphicsConfiguration().getBounds();
		int offset = 0;
		for (final Frame f : visibleFrames()) {
			f.setExtendedState(Frame.NORMAL);
			f.setLocation(screen.x + offset, screen.y + offset);
			offset += 24;
		}
		activeFrame.toFront();
	}
}
