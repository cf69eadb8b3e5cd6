package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

/**
 * Handler for the indent pane action.
 */
public class McIndentHandler extends McStandardPaneActionHandler {

	/**
	 * Passes INDENT to the shared pane action handler.
	 */
	public McIndentHandler() {
		super(MeStandardPaneAction.INDENT);
	}
}
