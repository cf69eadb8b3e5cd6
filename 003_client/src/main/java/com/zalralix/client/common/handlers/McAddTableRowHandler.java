/*
 * Pane-action handler bound to the standard ADD action; all of its behaviour is inherited.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McAddTableRowHandler extends McStandardPaneActionHandler {

	public McAddTableRowHandler() {
		super(MeStandardPaneAction.ADD);
	}
}
