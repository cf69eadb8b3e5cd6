package com.zalralix.client.action.file;

import com.zalralix.client.action.MJWrappedAction;

/**
 * Menu item named by MText key "RevertMenu"; the wrapped action does the revert.
 */
public class MJRevertAction extends MJWrappedAction {
	private static final long serialVersionUID = 1L;

	public MJRevertAction() {
		super("RevertMenu");
	}
}
