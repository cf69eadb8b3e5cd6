package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJIconizeAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJIconizeAction() {
		super(null, "Iconize");
	}

	@Override
	void perform(Frame activeFrame) {
		// Iconizes every visible frame; Minimize iconizes only the active one.
		for (final Frame f : visibleFrames()) {
			f.setState(Frame.ICONIFIED);
		}
	}
}
