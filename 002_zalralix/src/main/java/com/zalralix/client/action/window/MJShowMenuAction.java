package com.zalralix.client.action.window;

import com.zalralix.client.action.MJWrappedAction;

/**
 * Shows the menu; the main window sets what that does.
 */
public class MJShowMenuAction extends MJWrappedAction {
	private static final long serialVersionUID = 1L;

	public MJShowMenuAction() {
		super("MenuMenu");
	}
}
