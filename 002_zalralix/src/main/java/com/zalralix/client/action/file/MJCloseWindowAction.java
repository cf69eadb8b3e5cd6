package com.zalralix.client.action.file;

import com.zalralix.client.action.MJWrappedAction;

/**
 * Menu item named by MText key "CloseMenu"; it runs the wrapped action only while that action is
 * enabled.
 */
public class MJCloseWindowAction extends MJWrappedAction {
	private static final long serialVersionUID = 1L;

	public MJCloseWindowAction() {
		super("CloseMenu");
	}
}
