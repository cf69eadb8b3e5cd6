package com.zalralix.client.action.file;

import com.zalralix.client.action.MJWrappedAction;

/**
 * Menu item named by MText key "ExportTable"; it stays disabled until an enabled action is
 * wrapped.
 */
public class MJExportTableAction extends MJWrappedAction {
	private static final long serialVersionUID = 1L;

	public MJExportTableAction() {
		super("ExportTable");
	}
}
