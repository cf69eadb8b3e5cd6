/*
 * Handler that hands MeStandardPaneAction.PRINTTHIS to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McPrintThisHandler extends McStandardPaneActionHandler {

	public McPrintThisHandler() {
		super(MeStandardPaneAction.PRINTTHIS);
	}
}
