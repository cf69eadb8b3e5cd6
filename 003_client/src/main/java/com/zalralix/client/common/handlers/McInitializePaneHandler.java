/*
 * Pane-action handler bound to the standard INSERT action; all of its behaviour is inherited.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McInitializePaneHandler extends McStandardPaneActionHandler {

	public McInitializePaneHandler() {
		super(MeStandardPaneAction.INSERT);
	}
}
