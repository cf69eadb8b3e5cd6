package com.zalralix.client.action.file;

import com.zalralix.client.action.MJWrappedAction;

/**
 * Menu item named by MText key "Add"; a wrapped action's own name replaces that text.
 */
public class MJInsertLowerAction extends MJWrappedAction {
	private static final long serialVersionUID = 1L;

	public MJInsertLowerAction() {
		super("Add");
	}
}
