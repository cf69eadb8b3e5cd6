/*
 * Handler that hands MeStandardPaneAction.OUTDENT to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McOutdentHandler extends McStandardPaneActionHandler {

	public McOutdentHandler() {
		super(MeStandardPaneAction.OUTDENT);
	}
}
