/*
 * Iconizes only the active frame; ICONIFIED is ORed into the extended state, so its maximize bits
 * are kept.
 */
package com.zalralix.client.action.window;

import java.awt.Frame;

public class MJMinimizeAction extends MJWindowAction {
	private static final long serialVersionUID = 1L;

	public MJMinimizeAction() {
		super(null, "Minimize");
	}

	@Override
	void perform(Frame activeFrame) {
		activeFrame.setExtendedState(activeFrame.getExtendedState() | Frame.ICONIFIED);
	}
}
