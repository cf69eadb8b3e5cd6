/*
 * Handler that hands MeStandardPaneAction.REFRESH to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McRefreshPaneHandler extends McStandardPaneActionHandler {

	public McRefreshPaneHandler() {
		super(MeStandardPaneAction.REFRESH);
	}
}
