/*
 * Pane-action handler bound to the standard DELETE action; all of its behaviour is inherited.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McDeleteHandler extends McStandardPaneActionHandler {
	public McDeleteHandler() {
		super(MeStandardPaneAction.DELETE);
	}
}
